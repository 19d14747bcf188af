#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) on this machine, then the program through its own
# start: Bootstrap loads de.pritanix.dibeisa.Test from the jars of -Ddibeisa.codebase.
# Build first: mvn -B -q install -DskipTests. The user is $DIBEISA_USER (default demo).
set -e
cd "$(dirname "$0")"
java -cp "stubs/server/target/classes:stubs/server/target/lib/*" de.pritanix.stub.server.StubServer 8090 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null && break; sleep 0.2; done
codebase=""
for jar in 001_dibeisa/target/dibeisa-*.jar 001_dibeisa/target/lib/*.jar; do
  codebase="$codebase file:$PWD/$jar"
done
java -Djava.security.manager=allow -Ddibeisa.userid="${DIBEISA_USER:-demo}" -Ddibeisa.codebase="$codebase" \
  -cp 001_dibeisa/target/classes de.pritanix.dibeisa.Bootstrap de.pritanix.dibeisa.Test

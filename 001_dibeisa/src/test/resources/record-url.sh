# The tests' browser: xdg-open runs it through $BROWSER; it only records the URL it is given.
echo "$1" >> "$DIBEISA_URL_LOG"

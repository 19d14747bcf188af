/*
 * Turns a Report into one %jabo macro call and submits it through the XML-RPC client. The call
 * carries the report id, a destination, a mode, the output type, the cycle, and the wrapped
 * argument lists of the two stored call strings. The destination is either the current user's uid
 * or a dispatch list's id. A dispatched call adds the uid and a personalization flag. After
 * submission, MacVar is reloaded and a reported error is rethrown. Remote and database failures
 * are also rewrapped as AboException. Access goes through a lazily created singleton.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.report.dispatch.DispatchList;
import de.pritanix.dibeisa.util.AboException;
import de.pritanix.dibeisa.util.MacVar;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

import java.sql.SQLException;

public class ReportScheduler {

   /**
    * Cycle codes held in a report's schedule. Only "N" is treated specially, becoming an empty
    * cycle argument with mode 1.
    */
   public static final String SCHEDULE_NONE = "N";
   public static final String SCHEDULE_DAILY = "T";
   public static final String SCHEDULE_WEEKLY = "W";
   public static final String SCHEDULE_MONTHLY = "M";

   /**
    * Output type names; report.getType() goes into the macro as is, as its own argument and as the
    * output call's first parameter.
    */
   public static final String TYPE_HTM = "html";
   public static final String TYPE_PDF = "pdf";
   public static final String TYPE_RTF = "rtf";
   public static final String TYPE_XLS = "xls";

   private static ReportScheduler singleton;

   private ReportScheduler() {
   }

   /**
    * Creates the single instance on the first call and returns that same one afterwards.
    */
   public static ReportScheduler getInstance() {
      if (singleton == null) {
         singleton = new ReportScheduler();
      }
      return singleton;
   }

   public void schedule(Report report, DispatchList dispatcher) throws AboException {
      final DibeisaXmlRpcClientAdapter client = ((DibeisaXmlRpcClientAdapter)DibEisa.getClient());
      final String uid = DibEisa.getResource().getUid();

      // Without a dispatch list the target is the current uid; with one, it is the list's id as a
      // string.
      final String destId = dispatcher == null ? uid : "" + dispatcher.getId();
      final String type;
      final String cycle = report.getSchedule();
      final int mode;
      final String jparamsCall;
      final String jeisaoutCall;

      type = report.getType();
      // schedule
      final String sched = "N".equals(cycle) ? "" : cycle;
      mode = sched.length() > 0 ? 0 : 1;

      jparamsCall = report.getJparamsCall();
      jeisaoutCall = report.getJeisaoutCall();

      // Both call strings are required, because their argument lists are cut out and re-embedded
      // below.
      if (jparamsCall == null) {
         throw new AboException("missing jparamscall");
      }
      if (jeisaoutCall == null) {
         throw new AboException("missing jeisaoutcall");
      }

      // Keeps the text between the first '(' and the last ')': "x(a, b)" yields "a, b". A string
      // without ')' makes substring throw.
      String jparams = jparamsCall.substring(jparamsCall.indexOf('(') + 1, jparamsCall.lastIndexOf(')'));

      // method call name can be anything
      String jeisaoutParams = jeisaoutCall.substring(jeisaoutCall.indexOf('(') + 1, jeisaoutCall.lastIndexOf(')'));
      // Replaces the first argument with the report type, keeping everything from the first comma:
      // "y(html, p2)" with type pdf gives "pdf, p2". Without a comma, indexOf returns -1 and
      // substring throws.
      jeisaoutParams = type + jeisaoutParams.substring(jeisaoutParams.indexOf(','));

      jparams = "%nrstr(" + jparams + ")";
      jeisaoutParams = "%nrstr(" + jeisaoutParams + ")";

      // With id 5, destination 12, cycle W and type pdf, the string starts "%jabo(5, 12, 0, pdf,
      // W, %nrstr(a, b), %nrstr(pdf, p2)"; the closing ");" is added below.
      String macroCall = "%jabo(" + report.getId() + ", " + destId + ", " + mode + ", " + type + ", " + sched + ", " + jparams + ", " + jeisaoutParams;

      if (dispatcher != null) {
         // Only dispatched calls carry the current uid as userid_admin and recht, which is "0"
         // when personalized and "1" otherwise.
         macroCall += ", userid_admin=" + uid + ", recht=" + (report.isPersonalized() ? "0" : "1");
      }

      macroCall += ");";
      System.out.println(macroCall);
      try {
         // MacVar is fetched before submitting. Afterwards reload() refreshes it, and a non-null
         // error turns its message into an AboException.
         final MacVar macVar = MacVar.getInstance();

         client.rsubmitUnquoted(macroCall);
         macVar.reload();
         if (macVar.getError() != null) {
            throw new AboException(macVar.getMessage());
         }
      }
      catch (RMIException re) {
         // The exception's class name and message are joined into the AboException text.
         throw new AboException(re.getClass().getName() + ": " + re.getMessage());
      }
      catch (SQLException dbex) {
         throw new AboException(dbex.getClass().getName() + ": " + dbex.getMessage());
      }
   }
}

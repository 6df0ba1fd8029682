/*
 * Polls one tenant's database every few minutes for unsent calendar notifications and delivers
 * each one, either as an iCalendar email over SMTP or as an appointment on an Exchange server. run
 * loops forever and hands each pass to a fresh instance's startTimer on a worker thread with a
 * one-hour limit. startTimer reads the pending rows, loads each row's project mail settings, picks
 * one of four mail types and calls the SMTP or the Exchange send method. Both send methods swallow
 * their own errors and raise the sendFailed field instead, which startTimer reads to decide
 * whether to mark the row sent. The small query helpers each open and close their own connection.
 */
package sapphire.reports;

import IMSPackage.MailServlet;
import IMSPackage.connection;

import com.pririnia.security.encryption.EncryptionUtil;
import com.mivivik.itsm.model.SdMailnotification;
import com.mivivik.util.SapUtil;
import com.sun.mail.smtp.SMTPTransport;
import com.tecknodreams.emailtorequest.ModernAuthenticationGoogle;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.Attendee;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sapphire.ui.SapphireConfigsettings;

/**
 * Started once per tenant; this thread never sends mail itself, it only schedules passes and waits
 * for them to finish.
 */
public class CalendarEventScheduleTimer extends Thread
{

    private static final Log logger = LogFactory.getLog("teckno.log");
    /**
     * Lowercased tenant name, used as the key for every connection lookup, for the settings lookup
     * and for the worker thread's name.
     */
    private String tenantDB;
    /**
     * Per-notification failure flag: cleared at the start of each row, set only in the catch
     * blocks of the two send methods, and read once after the send returns. Each pass runs on its
     * own instance, so one pass never sees another pass's flag.
     */
    private boolean sendFailed;

    public CalendarEventScheduleTimer(String tenantDB)
    {
        this.tenantDB = "ims";
        // Overwrites the value assigned just before; a null tenant name throws here.
        this.tenantDB = tenantDB.toLowerCase();
    }

    @Override
    public void run()
    {
        try
        {
            // Never exits normally; only an exception that escapes the inner try, such as the
            // interrupt from the sleep, ends the loop and with it the thread.
            do
            {
                // Each pass runs in a worker thread and is given at most one hour before it is cancelled
                try
                {
                    ExecutorService executor = Executors.newCachedThreadPool();
                    Callable<Object> task = new Callable<Object>()
                    {
                        @Override
                        public Object call()
                        {
                            // A new instance per pass gives the worker its own sendFailed flag;
                            // the int it returns is not used.
                            return new CalendarEventScheduleTimer(tenantDB).startTimer();
                        }
                    };
                    Future<Object> future = executor.submit(task);
                    try
                    {
                        // Blocks this thread for up to 3600 seconds; a pass that ends sooner lets
                        // the loop go straight on to the sleep.
                        future.get(3600L, TimeUnit.SECONDS);
                    }
                    catch (TimeoutException ex)
                    {
                        logger.error("CalendarEventScheduleTimer is not responding from 1 hour.....");
                    }
                    catch (InterruptedException e)
                    {
                        logger.error("CalendarEventScheduleTimer is not responding from 1 hour.....");
                        // Restoring the flag makes the following Thread.sleep throw at once, which
                        // reaches the outer catch and ends the polling loop.
                        Thread.currentThread().interrupt();
                    }
                    catch (ExecutionException e)
                    {
                        // startTimer catches Exception itself, so this is reached only by what
                        // escapes its try, such as an Error or a failure while creating the
                        // connection helper before the try.
                        logger.error("CalendarEventScheduleTimer throws some error.....");
                    }
                    finally
                    {
                        try
                        {
                            // Interrupts the worker if it is still running after a timeout; on a
                            // pass that has already finished it has no effect.
                            future.cancel(true);
                        }
                        catch (Exception err)
                        {
                            logger.error("In CalendarEventScheduleTimer.java :: " + err.getMessage());
                            StackTraceElement[] stackTrace = null;
                            stackTrace = err.getStackTrace();
                            for (int i = 0; i < stackTrace.length; i++)
                            {
                                logger.error("---- " + stackTrace[i].toString());
                            }
                        }

                    }

                    future = null;
                    task = null;
                    executor = null;

                }
                catch (Exception e)
                {
                    logger.error("ERROR in CalendarEventScheduleTimer :: " + e.getMessage());
                    StackTraceElement[] stackTrace = null;
                    stackTrace = e.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++)
                    {
                        logger.error("---- " + stackTrace[i].toString());
                    }
                }
                // 180000 ms is three minutes, counted from the end of a pass, so passes of one
                // tenant thread never overlap.
                Thread.sleep(180000);
            }
            while (true);
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer(run) :: " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
    }

    public int startTimer()
    {
        // Stays 0 on every path, so the value tells the caller nothing.
        int status = 0;
        connection myConn;
        myConn = new connection();
        // This connection serves only the mail-type and mail-profile lookups; every query helper
        // below opens its own.
        try (Connection conn = myConn.getConnection(tenantDB))
        {
            // Renames the pool thread running this pass, so log lines and thread dumps show which
            // tenant it belongs to.
            Thread.currentThread().setName(tenantDB + "_CalendarEventScheduleTimer");
            logger.info("[Thread]" + tenantDB + "::CalendarEventScheduleTimer Starts");
            SapphireConfigsettings configSettingObj = new SapphireConfigsettings();
            // Read once per pass; rows queued while the pass runs wait for the next one. An empty
            // list makes the pass do nothing.
            List<SdMailnotification> notificationList = getSdMailNotification(tenantDB);
            for (SdMailnotification notification : notificationList)
            {
                // Must be reset for each row; otherwise one failed send would keep every later row
                // in the pass from being marked sent.
                sendFailed = false;
                int problemId = notification.getProblemId();
                System.out.println("problemId:" + problemId);
                // 0 when the request row is missing or the query fails; the settings lookup then
                // runs for project 0.
                int projectId = getProjectIdByProblemId(problemId, tenantDB);
                ArrayList<String> settingKeyList = new ArrayList<>();
                settingKeyList.add("FROM_SMTP_NAME");
                settingKeyList.add("SMTP_PASSWORD");
                settingKeyList.add("SMTP_ADDRESS");
                settingKeyList.add("SMTP_PORT");
                settingKeyList.add("SMTP_AUTH_ENABLE");
                settingKeyList.add("SSL_AUTH_ENABLE");
                settingKeyList.add("TLS_AUTH_ENABLE");
                settingKeyList.add("MODERNAUTH_MAIL_PROFILE");
                // Settings are fetched per row because rows of different projects can use
                // different servers and senders.
                Map<String, String> settingkeyMap = configSettingObj.getSettingValue(settingKeyList, "0", String.valueOf(projectId), tenantDB);
                // Selects the transport: 0 is SMTP with a stored password, 1 Exchange with a
                // stored password, 2 Exchange through a mail profile, 3 SMTP through a mail
                // profile.
                int mailType = configSettingObj.getMailType(projectId, conn);
                String fromAddress = settingkeyMap.get("FROM_SMTP_NAME");
                ExchangeService service = null;
                MailServlet mailServlet = new MailServlet();
                // Parsed only for the mail profile types 2 and 3. A missing or non-numeric
                // value throws out of the loop and ends this pass. Rows already handled stay
                // marked, and the rest stay pending for the next pass.
                int mailProfileId = (mailType == 2 || mailType == 3) ? Integer.parseInt(settingkeyMap.get("MODERNAUTH_MAIL_PROFILE")) : 0;
                String itemId = "";
                // Types 0 and 3 send an iCalendar message; every other value, including values
                // outside 0 to 3, goes to the Exchange branch.
                if (mailType == 0 || mailType == 3)
                {
                    Session session = null;
                    SMTPTransport transport = null;
                    if (mailType == 0)
                    {
                        // The stored password is encrypted; the tenant's key path is needed to
                        // decrypt it before it goes into the session's Authenticator.
                        String password = EncryptionUtil.decrypt(Sapphire.getAesPath(tenantDB), settingkeyMap.get("SMTP_PASSWORD"));
                        session = getSMTPSessionBasicAuthentication(fromAddress, password, settingkeyMap);
                    }
                    else
                    {
                        session = new ModernAuthenticationGoogle().getModernSMTPSessionForMailProfile(conn, mailProfileId, tenantDB, String.valueOf(projectId));
                        URLName unusedUrlName = null;
                        // Type 3 sends through an explicitly connected transport instead of
                        // Transport.send. It is connected here with the host and port from
                        // settings and an empty password, and closed in the finally below. A
                        // non-numeric SMTP_PORT throws out of the loop, the same as a bad profile
                        // id.
                        transport = new SMTPTransport(session, unusedUrlName);
                        String emptyPassword = "";
                        transport.connect(settingkeyMap.get("SMTP_ADDRESS"), Integer.parseInt(settingkeyMap.get("SMTP_PORT")), fromAddress, "");
                    }
                    try
                    {
                        sendBasicSMTPCalendarInvite(notification, problemId, session, fromAddress, transport, mailType);
                    }
                    finally
                    {
                        // Only type 3 has a transport here; type 0 leaves it null because
                        // Transport.send opens and closes its own connection.
                        if (transport != null)
                        {
                            try
                            {
                                transport.close();
                            }
                            catch (Exception closeErr)
                            {
                                logger.error("CalendarEventScheduleTimer.java(startTimer) transport close :: " + closeErr.getMessage());
                            }
                        }
                    }
                }
                else
                {
                    // A mailType other than 1 or 2 leaves service null. The Exchange send then
                    // does nothing, returns "" and leaves sendFailed false, so the row is marked
                    // sent.
                    if (mailType == 1)
                    {
                        String password = EncryptionUtil.decrypt(Sapphire.getAesPath(tenantDB), settingkeyMap.get("SMTP_PASSWORD"));
                        service = getExchangeServiceBasicAuthentication(fromAddress, password, settingkeyMap);
                    }
                    else if (mailType == 2)
                    {
                        service = mailServlet.getModernExchangeServiceForMailProfile(service, conn, mailProfileId, tenantDB, fromAddress, String.valueOf(projectId));
                    }
                    // Looked up again right before sending, although loading the rows already did
                    // this, so an update or cancel can find the item id that a create row earlier
                    // in this same pass has just stored.
                    if (notification.getCalendarEventType() != 1)
                    {
                        notification.setItemId(getItemIdforExchange(notification.getCalendarDataId(), problemId, tenantDB));
                    }
                    // For a create, the returned id is written back to the row and becomes the id
                    // that later updates and cancels of the same event bind to.
                    itemId = sendBasicExchangeCalendarInvite(notification, problemId, settingkeyMap, service);
                }
                // Reached whenever the send call returns. Both send methods catch their own
                // exceptions and set sendFailed, so a failed row stays pending for the next pass.
                // For SMTP, and for Exchange updates and cancels, itemId is "" here.
                if (!sendFailed)
                {
                    // Writes itemId into the row's own column, replacing what it held; non-create
                    // rows never read their own column, since their item id always comes from the
                    // create row.
                    updateSdMailNotification(1, notification.getId(), SapUtil.getTimeStamp(new Date()), tenantDB, itemId);
                }
            }
            // Reached only when no exception escaped the loop; any exception that does escape
            // skips all remaining rows of this pass.
            logger.info("[Thread]" + tenantDB + "::CalendarEventScheduleTimer Exiting");
        }
        catch (Exception ex)
        {
            logger.error("[Thread]" + tenantDB + "-CalendarEventScheduleTimer(run) :: " + ex.getMessage(), ex);
            StackTraceElement[] stackTrace = null;
            stackTrace = ex.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
            status = 0;
        }
        return status;
    }

    /**
     * Builds a new Session rather than the shared default one, so each project's host, port and
     * flags stay separate. Each of the three flags is switched on only by the exact value "1"; a
     * missing key throws, is logged, and the method returns null.
     */
    public Session getSMTPSessionBasicAuthentication(String fromAddress, String password, Map<String, String> settingkeyMap)
    {
        Session session = null;
        try
        {
            Properties props = new Properties();
            if (settingkeyMap.get("SMTP_AUTH_ENABLE").equals("1"))
            {
                props.put("mail.smtp.auth", "true");
            }
            if (settingkeyMap.get("SSL_AUTH_ENABLE").equals("1"))
            {
                props.put("mail.smtp.ssl.enable", "true");
            }
            if (settingkeyMap.get("TLS_AUTH_ENABLE").equals("1"))
            {
                props.put("mail.smtp.starttls.enable", "true");
            }
            props.put("mail.smtp.host", settingkeyMap.get("SMTP_ADDRESS"));
            props.put("mail.smtp.port", settingkeyMap.get("SMTP_PORT"));
            // The Authenticator supplies the sender address and decrypted password whenever the
            // server asks for authentication, which happens only when mail.smtp.auth is true.
            session = Session.getInstance(props,
                    new Authenticator()
            {
                @Override
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    return new PasswordAuthentication(fromAddress, password);
                }
            });
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getSMTPSessionBasicAuthentication) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        return session;
    }

    /**
     * Tries autodiscovery from the sender address first and, if that throws, rebuilds the service
     * against a fixed EWS endpoint. If the fallback throws as well, whatever service object was
     * built so far is returned, or null.
     */
    public ExchangeService getExchangeServiceBasicAuthentication(String username, String password, Map<String, String> settingkeyMap)
    {
        ExchangeService service = null;
        try
        {
            try
            {
                service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
                ExchangeCredentials credentials = new WebCredentials(username, password);
                service.setCredentials(credentials);
                // 60000 ms, so each call to the server waits at most 60 seconds.
                service.setTimeout(60000);
                service.setTraceEnabled(true);
                // The callback passed here decides which autodiscover redirects may be followed.
                service.autodiscoverUrl(username, new AutoDiscoverURL.RedirectionUrlCallback());
            }
            catch (Exception ex)
            {
                logger.error("CalendarEventScheduleTimer.java:::::Exception caught while connecting the mail server:::" + ex.getMessage());
                logger.error("CalendarEventScheduleTimer.java:::::Exception : " + ex.getStackTrace());
                try
                {
                    service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
                    ExchangeCredentials credentials = new WebCredentials(username, password);
                    service.setCredentials(credentials);
                    service.setTimeout(60000);
                    service.setTraceEnabled(true);
                    // Reached only when autodiscovery has failed.
                    service.setUrl(new URI("https://autodiscover-s.outlook.com/EWS/Exchange.asmx"));
                }
                catch (Exception exconnect)
                {
                    logger.error("CalendarEventScheduleTimer.java:::::Exception caught while connecting the mail server:::" + exconnect.getMessage());
                    logger.error("CalendarEventScheduleTimer.java:::::Exception : " + exconnect.getStackTrace());
                }
            }
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getExchangeServiceBasicAuthentication) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        return service;
    }

    /**
     * Builds one text/calendar part holding a VCALENDAR with a single VEVENT and sends it to every
     * address in the row's toAddress. Type 0 sends through Transport.send with the session's
     * Authenticator; type 3 uses the transport that startTimer has already connected. Any
     * exception, such as a malformed address or a failed connection, sets sendFailed.
     */
    public void sendBasicSMTPCalendarInvite(SdMailnotification notification, int problemId, Session session, String fromAddress, SMTPTransport transport, int mailType)
    {
        try
        {
            MimeMessage message = new MimeMessage(session);
            message.addHeaderLine("method=REQUEST");
            message.addHeaderLine("charset=UTF-8");
            message.addHeaderLine("component=VEVENT");
            System.out.println("organizerEmailId:" + fromAddress);
            message.setFrom(new InternetAddress(fromAddress));
            String to = notification.getToAddress();
            // Strict parsing, so one malformed entry throws and fails the whole row rather than
            // being dropped.
            InternetAddress[] parse = InternetAddress.parse(to, true);
            message.setRecipients(Message.RecipientType.TO, parse);
            InternetAddress[] replyToaddress = InternetAddress.parse(fromAddress, true);
            message.setReplyTo(replyToaddress);
            message.setSubject(notification.getSubject());
            String emailAddress = notification.getToAddress();
            String attendees = "";
            // Split on commas without trimming, so a space after a comma stays in both the CN and
            // the mailto value of that attendee; each address gets its own ATTENDEE line asking
            // for a reply.
            for (String mailto : emailAddress.split(","))
            {
                if (attendees.equals(""))
                {
                    attendees = (new StringBuilder()).append("ATTENDEE;CUTYPE=INDIVIDUAL;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE;CN=").append(mailto).append(";X-NUM-GUESTS=0:mailto:").append(mailto).append("\n").toString();
                }
                else
                {
                    attendees = (new StringBuilder()).append(attendees).append("ATTENDEE;CUTYPE=INDIVIDUAL;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE;CN=").append(mailto).append(";X-NUM-GUESTS=0:mailto:").append(mailto).append("\n").toString();
                }
            }

            // 1 creates, 2 updates and 3 cancels; only 3 changes the method, to CANCEL, while 1
            // and 2 both go out as REQUEST.
            int nEventType = notification.getCalendarEventType();
            System.out.println("nEventType:" + nEventType);
            String eventType = "REQUEST";
            if (nEventType == 3)
            {
                eventType = "CANCEL";
            }
            int dataId = notification.getCalendarDataId();
            // Type 1 asks for the compact iCalendar form; a missing calendar row yields "", which
            // leaves DTSTART and DTEND empty in the message.
            String calStartDate = getCalendarStartOREndDate("startDate", problemId, dataId, tenantDB, 1);
            String calEndDate = getCalendarStartOREndDate("endDate", problemId, dataId, tenantDB, 1);
            // "Unknown" when the request has no matching location.
            String locationName = getLocationNameByProblemId(problemId, tenantDB);
            // Rises with the event type: create 0, update 1, cancel 2, so clients treat an update
            // or cancel as newer than the invite it replaces. A second update of the same event
            // gets sequence 1 again.
            int sequence = nEventType - 1;
            // Built only from the problem id, calendar data id and submitter, so the create,
            // update and cancel rows of one event carry the same UID and clients apply them to the
            // same entry; problemId 42, dataId 7 and submitter 5 give problemid42dataid7userid5.
            String UID = (new StringBuilder()).append("problemid").append(problemId).append("dataid").append(dataId).append("userid").append(notification.getSubmitedBy()).toString();
            StringBuilder sb = new StringBuilder();
            // Start and end are written as local times labeled with a fixed named time zone, not
            // as UTC. Lines are joined with bare newlines; DESCRIPTION is fixed text and SUMMARY
            // repeats the subject.
            StringBuilder builder = sb.append((new StringBuilder()).append("BEGIN:VCALENDAR\n").append("PRODID:-//MiviVik//MailClient 4.0 MIMEDIR//EN").append("\n").append("VERSION:2.0\n").append("METHOD:").append(eventType).append("\n").append("BEGIN:VEVENT\n").append("DTSTART;TZID=Asia/Calcutta:").append(calStartDate).append("\n").append("DTEND;TZID=Asia/Calcutta:").append(calEndDate).append("\n").append("ORGANIZER;CN=").append(fromAddress).append(":mailto:").append(fromAddress).append("\n").append("UID:").append(UID).append("\n").append(attendees).append("LOCATION:").append(locationName).append("\n").append("TRANSP:TRANSPARENT\n").append("SEQUENCE:").append(sequence).append("\n").append("DESCRIPTION:").append("Meeting Invitation").append("\n").append("SUMMARY:").append(notification.getSubject()).append("\n").append("END:VEVENT\n").append("END:VCALENDAR").toString());
            BodyPart messageBodyPart = new MimeBodyPart();

            // Marks the part as a calendar message for mail clients that read this header.
            messageBodyPart.setHeader("Content-Class", "urn:content-classes:calendarmessage");

            // The method parameter of the content type is built from the same eventType as the
            // METHOD line, so the two always agree.
            messageBodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(builder.toString(), (new StringBuilder()).append("text/calendar;method=").append(eventType).toString())));
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            message.setContent(multipart);
            // mailType here is only ever 0 or 3, because startTimer calls this method for no other
            // type.
            if (mailType == 0)
            {
                Transport.send(message);
            }
            else
            {
                transport.sendMessage(message, message.getAllRecipients());
            }
        }
        catch (Exception e)
        {
            sendFailed = true;
            logger.error("CalendarEventScheduleTimer.java.java(sendBasicSMTPCalendarInvite) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
    }

    /**
     * Creates, updates or hard-deletes an Exchange appointment according to the event type, and
     * returns the new appointment's unique id only for a create. Updates, deletes, a null service
     * and event types outside 1 to 3 return "". A missing item id on an update or cancel is not an
     * error: nothing is sent and sendFailed stays false.
     */
    public String sendBasicExchangeCalendarInvite(SdMailnotification notification, int problemId, Map<String, String> settingkeyMap, ExchangeService service)
    {
        String itemId = "";
        try
        {
            String emailAddress = notification.getToAddress();
            int nEventType = notification.getCalendarEventType();
            System.out.println("nEventType:" + nEventType);
            int dataId = notification.getCalendarDataId();
            if (service != null)
            {

                switch (nEventType)
                {
                    case 1:
                    case 2:
                        if (nEventType == 1)
                        {
                            // Type 2 gives the yyyy-MM-dd HH:mm:ss form parsed just below; with no
                            // calendar row the empty string fails to parse, which marks the row as
                            // failed.
                            String calStartDate = getCalendarStartOREndDate("startDate", problemId, dataId, tenantDB, 2);
                            String calEndDate = getCalendarStartOREndDate("endDate", problemId, dataId, tenantDB, 2);
                            String locationName = getLocationNameByProblemId(problemId, tenantDB);
                            logger.error((new StringBuilder()).append("calStartDate===============").append(calStartDate).toString());
                            logger.error((new StringBuilder()).append("calEndDate===============").append(calEndDate).toString());

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date startTime = dateFormat.parse(calStartDate);
                            Date endTime = dateFormat.parse(calEndDate);

                            Appointment appointment = new Appointment(service);
                            appointment.setSubject(notification.getSubject());
                            appointment.setInReplyTo(notification.getFromAddress());
                            appointment.setBody(new MessageBody("Meeting Invitation"));
                            appointment.setImportance(Importance.Normal);
                            appointment.setLocation(locationName);
                            appointment.setStart(startTime);
                            appointment.setEnd(endTime);
                            // Blank entries, such as one after a trailing comma, are skipped; the
                            // address is trimmed only for that check, not for the attendee itself.
                            for (String mailto : emailAddress.split(","))
                            {
                                if (!mailto.trim().equals(""))
                                {
                                    appointment.getRequiredAttendees().add(new Attendee(mailto));
                                }

                            }

                            // SendToAllAndSaveCopy both sends the invitations and keeps a copy in
                            // the sender's calendar, after which the server-assigned id can be
                            // read.
                            appointment.save(SendInvitationsMode.SendToAllAndSaveCopy);
                            itemId = appointment.getId().getUniqueId();
                        }
                        else if (!notification.getItemId().equals(""))
                        {
                            String calStartDate = getCalendarStartOREndDate("startDate", problemId, dataId, tenantDB, 2);
                            String calEndDate = getCalendarStartOREndDate("endDate", problemId, dataId, tenantDB, 2);
                            logger.error((new StringBuilder()).append("calStartDate===============").append(calStartDate).toString());
                            logger.error((new StringBuilder()).append("calEndDate===============").append(calEndDate).toString());

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date startTime = dateFormat.parse(calStartDate);
                            Date endTime = dateFormat.parse(calEndDate);

                            // Loads the existing appointment by the id stored on the create row,
                            // so the update fails if that appointment no longer exists on the
                            // server.
                            Appointment appointment = Appointment.bind(service, new ItemId(notification.getItemId()), new PropertySet(BasePropertySet.FirstClassProperties));
                            appointment.setSubject(notification.getSubject());
                            appointment.setStart(startTime);
                            appointment.setEnd(endTime);
                            // The addresses are added to the attendee list that the bind has
                            // already loaded.
                            for (String mailto : emailAddress.split(","))
                            {
                                if (!mailto.trim().equals(""))
                                {
                                    appointment.getRequiredAttendees().add(new Attendee(mailto));
                                }

                            }
                            // AlwaysOverwrite replaces changes made on the server without a
                            // conflict check, and the attendees receive updated invitations.
                            appointment.update(ConflictResolutionMode.AlwaysOverwrite, SendInvitationsOrCancellationsMode.SendToAllAndSaveCopy);
                        }
                        break;
                    case 3:
                        logger.error((new StringBuilder()).append("delete event----------------------").append(notification.getItemId()).toString());
                        if (!notification.getItemId().equals(""))
                        {
                            logger.error("==========before delete===========");
                            Appointment appointment = Appointment.bind(service, new ItemId(notification.getItemId()), new PropertySet(BasePropertySet.FirstClassProperties));
                            // HardDelete removes the item permanently, and the attendees are sent
                            // cancellations.
                            appointment.delete(DeleteMode.HardDelete, SendCancellationsMode.SendToAllAndSaveCopy);
                            logger.error("==========after delete===========");
                        }
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Also covers errors before any server call, such as a date that does not parse.
            sendFailed = true;
            logger.error("CalendarEventScheduleTimer.java.java(sendBasicExchangeCalendarInvite) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        return itemId;
    }

    /**
     * Loads every unsent calendar row, skipping plain mail rows whose event type is 0, oldest id
     * first so the rows of one event are sent in the order they were queued. On a query error the
     * rows read so far are returned and the rest wait for a later pass.
     */
    public List<SdMailnotification> getSdMailNotification(String tenantDB)
    {
        List<SdMailnotification> mailNotificationList = new ArrayList<SdMailnotification>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            conn = new connection().getConnection(tenantDB);
            String query = "SELECT id,problemId,fromAddress,toAddress,subject,body,submitedBy,calendarEventType,calendarDataId,itemId FROM sd_mailnotification WHERE calendarEventType<>0 and sentStatus=0 ORDER BY id";
            pstmt = conn.prepareStatement(query);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                SdMailnotification mailNotification = new SdMailnotification();
                mailNotification.setId(rs.getInt(1));
                mailNotification.setProblemId(rs.getInt(2));
                mailNotification.setFromAddress(rs.getString(3));
                mailNotification.setToAddress(rs.getString(4));
                mailNotification.setSubject(rs.getString(5));
                mailNotification.setBody(rs.getString(6));
                mailNotification.setSubmitedBy(rs.getInt(7));
                mailNotification.setCalendarEventType(rs.getByte(8));
                mailNotification.setCalendarDataId(rs.getInt(9));
                // Non-create rows take the item id from their event's create row rather than from
                // their own column; startTimer repeats this lookup for Exchange rows right before
                // sending.
                if (rs.getByte(8) != 1)
                {
                    // Opens a second connection for each such row while this one is still open.
                    mailNotification.setItemId(getItemIdforExchange(rs.getInt(9), rs.getInt(2), tenantDB));
                }
                else
                {
                    mailNotification.setItemId(rs.getString(10));
                }

                mailNotificationList.add(mailNotification);
            }
            rs.close();
            pstmt.close();
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getSdMailNotification) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return mailNotificationList;
    }

    /**
     * Finds the Exchange id stored on the create row (event type 1) of the same request and
     * calendar entry, limited to rows with mailtype 0. Returns "" when there is no such row or the
     * query fails; with several matches only the first row returned is used.
     */
    public String getItemIdforExchange(int calendardataId, int problemId, String tenantDB)
    {
        String itemId = "";
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            conn = new connection().getConnection(tenantDB);
            String query = "SELECT itemId FROM sd_mailnotification WHERE problemId=? and mailtype = 0 and calendarDataId=? and calendarEventType =1";
            logger.error((new StringBuilder()).append("SELECT itemId FROM sd_mailnotification WHERE problemId=").append(problemId).append(" and mailtype = 0 and calendarDataId=").append(calendardataId).append(" and calendarEventType =1").toString());
            pstmt = conn.prepareStatement(query);
            pstmt.setInt(1, problemId);
            pstmt.setInt(2, calendardataId);
            rs = pstmt.executeQuery();
            if (rs.next())
            {
                itemId = rs.getString(1);
            }
            rs.close();
            pstmt.close();
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getItemIdforExchange) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return itemId;
    }

    /**
     * Maps a request to its project; returns 0 when the request is not found or the query fails.
     */
    public int getProjectIdByProblemId(int problemId, String tenantDB)
    {
        int projectId = 0;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            conn = new connection().getConnection(tenantDB);
            String query = "Select projectId from sd_servicereqmaster where problemId=?";
            pstmt = conn.prepareStatement(query);
            pstmt.setInt(1, problemId);
            rs = pstmt.executeQuery();
            if (rs.next())
            {
                projectId = rs.getInt(1);
            }
            rs.close();
            pstmt.close();
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getProjectIdByProblemId) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return projectId;
    }

    /**
     * Writes the status, send time and item id of one row, found by its id. A failure is only
     * logged, so the row keeps sentStatus 0 and the same notification is sent again on the next
     * pass.
     */
    public void updateSdMailNotification(int status, int id, String messageSentTime, String tenantDB, String itemId)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            conn = new connection().getConnection(tenantDB);
            pstmt = conn.prepareStatement("update sd_mailnotification set sentStatus=? , MailSentTime=?, itemId =? where id=?");
            pstmt.setInt(1, status);
            pstmt.setString(2, messageSentTime);
            pstmt.setString(3, itemId);
            pstmt.setInt(4, id);
            pstmt.executeUpdate();
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(updateSdMailNotification) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The column name is concatenated into the SQL, and both callers in this class pass only
     * startDate or endDate; the value comes from the request's calendar entry. Returns "" when
     * there is no row, when the timestamp is null (formatting null throws and is caught), or when
     * the query fails.
     */
    public String getCalendarStartOREndDate(String column, int problemId, int dataId, String tenantDB, int type)
    {
        String date = "";
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            conn = new connection().getConnection(tenantDB);
            pstmt = conn.prepareStatement(new StringBuilder().append("SELECT ").append(column).append(" FROM sd_calendars_events_data WHERE referenceId=? and dataId=?").toString());
            pstmt.setInt(1, problemId);
            pstmt.setInt(2, dataId);
            rs = pstmt.executeQuery();
            if (rs.next())
            {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rs.getTimestamp(1));
                if (type == 1)
                {
                    // Type 1 turns yyyy-MM-dd HH:mm:ss into the compact yyyyMMddTHHmmss form: the
                    // space becomes T and dashes and colons are removed, so a time of 09:30:00
                    // ends up as 093000. Any other type keeps the first form.
                    date = date.replace(" ", "T").replaceAll("-", "").replaceAll(":", "");
                }

            }
            rs.close();
            pstmt.close();
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getCalendarStartOREndDate) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return date;
    }

    /**
     * Joins the request to its location row; the name stays "Unknown" when the request or its
     * location is missing or the query fails, and is null when the stored name is null.
     */
    public String getLocationNameByProblemId(int problemId, String tenantDB)
    {
        String locationName = "Unknown";
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            conn = new connection().getConnection(tenantDB);
            pstmt = conn.prepareStatement("Select loc.locationName FROM Sd_ServiceReqMaster sreq,servicedesklocationmaster loc WHERE sreq.problemId=? and sreq.locationId=loc.locationId");
            pstmt.setInt(1, problemId);
            rs = pstmt.executeQuery();
            if (rs.next())
            {
                locationName = rs.getString(1);
            }
            rs.close();
            pstmt.close();
        }
        catch (Exception e)
        {
            logger.error("CalendarEventScheduleTimer.java.java(getLocationNameByProblemId) **** " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
            {
                logger.error("---- " + stackTrace[i].toString());
            }
        }
        finally
        {
            try
            {
                if (pstmt != null)
                {
                    pstmt.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return locationName;
    }
}

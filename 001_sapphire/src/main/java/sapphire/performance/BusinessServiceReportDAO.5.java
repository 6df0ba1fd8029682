package sapphire.performance;

import java.util.ArrayList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;

public class BusinessServiceReportDAO {
static Log logger = LogFactory.getLog("teckno.log");
// Builds the Excel column headings for a report, chosen by report type, poller kind and template,
// each translated through the I18n instance for the given language.
public ArrayList<String> getExcelColumnHeadings(String reportType,String isCustomPoller,
String template,String language){
ArrayList columnHeadings = new ArrayList();
try{				
I18n i18n =(I18n) Sapphire.LANGUAGE_MAP.get(language);
columnHeadings.add(i18n.tr("SNo."));
if(reportType.equalsIgnoreCase("Alarms") ){	
// Any flag value containing "0", such as "10", counts as a non-custom poller here.
if(isCustomPoller.contains("0")){
columnHeadings.add(i18n.tr("Host Name"));
columnHeadings.add(i18n.tr("IP Address"));


}
else{
columnHeadings.add(i18n.tr("Resource Name"));

}
if(template.contains("Active Alarms") ){
columnHeadings.add(i18n.tr("Alert Message"));

columnHeadings.add(i18n.tr("Alert Time"));
}else{
columnHeadings.add(i18n.tr("Alert Message"));
columnHeadings.add(i18n.tr("Acknowledge Message"));
columnHeadings.add(i18n.tr("Ack User"));
columnHeadings.add(i18n.tr("Alert Time"));
columnHeadings.add(i18n.tr("Ack Time"));


}


}
else if(reportType.equalsIgnoreCase("Capacity")){

if(isCustomPoller.contains("0")){
columnHeadings.add(i18n.tr("Host Name"));

}
else{
columnHeadings.add(i18n.tr("Resource Name"));

}
columnHeadings.add(i18n.tr("Rule Name"));
columnHeadings.add(i18n.tr(i18n.tr("Breached Indication")));
columnHeadings.add(i18n.tr("Anticipated Breach Time"));



}
else if(reportType.equalsIgnoreCase("Dynamic Threshold")){

columnHeadings.add(i18n.tr("Host/Resource Name"));

// Unlike the other branches, Instance is added only when the flag is exactly "1".
if(isCustomPoller.equals("1"))
columnHeadings.add(i18n.tr("Instance"));

columnHeadings.add(i18n.tr("Business Event Name"));

columnHeadings.add(i18n.tr("Static Threshold"));
columnHeadings.add(i18n.tr("Dynamic Threshold"));
columnHeadings.add(i18n.tr("Baselined Time"));

}
else{
// Resource Name replaces Instance only for a custom poller with the cumulativesummary template.
if(isCustomPoller.contains("0")){
columnHeadings.add(i18n.tr("Instance"));

}else if(template.equalsIgnoreCase("cumulativesummary")){
columnHeadings.add(i18n.tr("Resource Name"));
}else{
columnHeadings.add(i18n.tr("Instance"));

}

if(isCustomPoller.contains("0"))
columnHeadings.add(i18n.tr("IP Address"));

// Case-insensitive match, while the Alarms check uses a case-sensitive contains.
if(template.equalsIgnoreCase("cumulativesummary")){
columnHeadings.add(i18n.tr("Unit Type"));
columnHeadings.add(i18n.tr(("Average")));
columnHeadings.add(i18n.tr(("Min Value")));
columnHeadings.add(i18n.tr("Max Value"));
}else{
columnHeadings.add(i18n.tr(("Unit Type")));
columnHeadings.add(i18n.tr(("Value")));
}


}

}catch(Exception e){

// Any exception, such as a language with no I18n entry or a null argument, is only logged, and the
// headings added so far are returned, possibly an empty list.
logger.error("***Exception in getExcelColumnHeadings***"+e.getMessage());
StackTraceElement s[]=null;
s=e.getStackTrace();
for(int t=0;t<s.length;t++){
logger.error(s[t].toString());
}


}
return columnHeadings;
}





}

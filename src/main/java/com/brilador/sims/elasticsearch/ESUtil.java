/*
 * Builds and runs Elasticsearch queries over per-site daily netflow and sflow indices for
 * threshold alerts, and handles retention of those indices by exporting them to zipped JSON files
 * or deleting them. Each alert query combines a host filter, an sflow sample-type filter,
 * direction-dependent port and address filters from setBoolFilter and bothWays, and a relative
 * time window. The query runs against the daily index names that getIndex derives from a minute
 * interval. getTermHitOnHosts returns per-host hit counts, and getNetflowAggsTerm returns a summed
 * byte or packet total with the hit count. Index names follow <siteID>_logmon_<type>-<date>;
 * queries take the site ID from shared LogAnalyzerMain state, while export and delete take site
 * IDs from the caller. Most methods log failures through LogAnalyzerMain and report them as null,
 * empty or false results instead of throwing.
 */
package com.brilador.sims.elasticsearch;

import com.brilador.sims.logmonalert.LogmonAlert;
import com.brilador.sims.logmonalert.ThresholdConfiguration;
import com.brilador.sims.logmonalert.ThresholdData;
import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.main.Util;
import com.brilador.sims.util.DateRange;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.sum.Sum;
import org.elasticsearch.search.aggregations.metrics.valuecount.ValueCount;
import org.elasticsearch.search.aggregations.support.ValuesSourceAggregationBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility for ElasticSearch
 */
public class ESUtil extends Elasticsearch{
	
    /**
     * Constructor to instantiate objects and call parent class constructor
     *
     * @param strHost
     * @param strClusterName
     * @param strClusterPort
     */
    public ESUtil(String strHost, String strClusterName, String strClusterPort) {
        super(strHost, strClusterName, strClusterPort);
    }
    
    /**
     * Direction codes compared with ThresholdConfiguration.alertCriteria; IN filters on
     * destination fields and OUT on source fields, and the aggregation switch handles BOTH and any
     * other value the same way.
     */
    public static final int IN = 1;
    public static final int OUT = 2;
    public static final int BOTH = 3;
    
    /**
     * Codes for ThresholdConfiguration.calcCriteria; only PACKETS is tested, so SPEED and VOLUME
     * both sum the byte field for netflow.
     */
    public static final int SPEED = 1;
    public static final int VOLUME = 2;
    public static final int PACKETS = 3;
    
    /**
     * Netflow field names: inbound means the destination port and address, outbound the source.
     */
    public static final String IN_PROT_FILED_NETFLOW="netflow.dst_port";
    public static final String OUT_PORT_FILED_NETFLOW = "netflow.src_port";
    
    public static final String IN_IPV4_FILED_NETFLOW = "netflow.dst_addr";
    public static final String OUT_IPV4_FILED_NETFLOW = "netflow.src_addr";
    
    /**
     * Inbound and outbound byte fields are the same field, and so are the packet fields, so
     * direction comes only from the query filters, not from which field is summed.
     */
    public static final String IN_BYTES_FIELD_NETFLOW = "netflow.bytes";
    public static final String OUT_BYTES_FILED_NETFLOW = "netflow.bytes";
    
    public static final String IN_PACKET_FIELD_NETFLOW = "netflow.packets";
    public static final String OUT_PACKET_FILED_NETFLOW = "netflow.packets";
    
    /**
     * Sflow field names mirror the netflow ones; sflow has no packet field here, so sflow totals
     * are always bytes.
     */
    public static final String IN_PROT_FILED_SFLOW="dst_port";
    public static final String OUT_PORT_FILED_SFLOW = "src_port";
    
    public static final String IN_IPV4_FILED_SFLOW = "dst_ip";
    public static final String OUT_IPV4_FILED_SFLOW = "src_ip";
    
    public static final String IN_BYTES_FIELD_SFLOW = "frame_length_times_sampling_rate_bytes";
    public static final String OUT_BYTES_FILED_SFLOW = "frame_length_times_sampling_rate_bytes";
    
    /**
     * HOST_FIELD is both a filter and the terms-aggregation key; TIME_FIELD takes the relative
     * "now-Nm" range queries.
     */
    public static final String HOST_FIELD = "host";
    public static final String TIME_FIELD = "@timestamp";
    /**
     * Return list of Hosts on Hit within the given interval (minutes)
     * 
     * @param hostFilter
     * @param AlertType
     * @param intervalVal
     * @return
     */
    public HashMap<String,Long> getTermHitOnHosts(String [] hostFilter, int AlertType, int intervalVal){
    	// Stays null for any early return, and also when the search throws before the map is
    	// created.
    	HashMap<String,Long> hosts = null;
    	BoolQueryBuilder bqb = null;
    	try{
    		// Daily indices are chosen for the same interval as the query window, so only the days
    		// touched by the last intervalVal minutes are searched.
    		String [] strIndices = getIndex(AlertType, intervalVal);
            String strType = getType(AlertType);
            if (strType == null || strType.isEmpty())
            {
                LogAnalyzerMain.logger.error("[ERROR] getHitOnTimeRange:: Type is empty. Can not proceed further.");
                return hosts;
            }

            if (strIndices == null || strIndices.length == 0)
            {
                LogAnalyzerMain.logger.error("[ERROR] getHitOnTimeRange:: Indices are empty.");
                return hosts;
            }

            // A zero interval would give the empty window "now-0m" to "now", so the method returns
            // null instead.
            if (intervalVal == 0)
            {
                LogAnalyzerMain.logger.error("[ERROR] getHitOnTimeRange:: Time range is empty.");
                return hosts;
            }
            
            if(bqb == null){
            	bqb = QueryBuilders.boolQuery();
            }
            
            // Elasticsearch evaluates the range at search time; for example intervalVal 15 becomes
            // "now-15m" to "now".
            bqb = bqb.must(QueryBuilders.rangeQuery(TIME_FIELD).from("now-" + intervalVal + "m").to("now"));
            // Only documents whose host value is in hostFilter are counted.
            bqb = bqb.must(QueryBuilders.termsQuery(HOST_FIELD, hostFilter));
            
            // For sflow, only expanded_flow_sample documents are counted.
            if(AlertType == LogmonAlert.SFLOW){
            	bqb = bqb.must(QueryBuilders.termsQuery("sflow_type", new String[] {"expanded_flow_sample"}));
            }
            
            /*build hit request*/
            SearchResponse respObj = tClient.prepareSearch()
            		.setIndices(strIndices)
            		.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
	                .setSearchType(SearchType.DFS_QUERY_THEN_FETCH)
	                .setQuery(bqb)
	                .addAggregation(AggregationBuilders.terms("term").field(HOST_FIELD)
	                		.subAggregation(AggregationBuilders.count("hit").field(HOST_FIELD)).size(10000))/*revisit for size: we should restrict no. of terms.*/
	                .execute().actionGet();
            
            
            // The search above skips daily indices that do not exist, because the first
            // IndicesOptions flag ignores unavailable indices. Without that flag, a missing day in
            // the range would fail the whole request.
            hosts = new HashMap<String,Long>();
            // The names "term" and "hit" must match the aggregation names in the request. The
            // terms aggregation returns at most 10000 hosts.
            Terms aggsHost = respObj.getAggregations().get("term");
            for (Terms.Bucket hostTerm : aggsHost.getBuckets())
            {
                String hostVal = hostTerm.getKeyAsString();

                // The value count counts host values inside the bucket; for a single-valued host
                // field this equals the bucket's document count.
                ValueCount hitAggs = hostTerm.getAggregations().get("hit");
                long hit = hitAggs.getValue();
                
                // Terms buckets have distinct keys, so no host is overwritten.
                hosts.put(hostVal, hit);

            }
    	}catch(Exception ex){
    		// An exception thrown while buckets are read returns the map filled so far, not null.
    		LogAnalyzerMain.logger.error("getHitOnTimeRange:: General exception caught. Message: " + ex);
            LogAnalyzerMain.PrintStacktrace(ex);
    	}
    	return hosts;
    }
    
    /**
     * Return aggregation details of log ( netflow / sflows )
     *
     * @param thresholdConfig
     * @param AlertType
     * @param Minutes
     * @return
     */
    public ThresholdData getNetflowAggsTerm(ThresholdConfiguration thresholdConfig, int AlertType, int Minutes )
    {
        // Stays null unless the search succeeds, so callers must treat null as no data.
        ThresholdData data = null;
        LogAnalyzerMain.logger.info(" ****************** entering getNetflowAggsTerm ");
        try {
            // The port and host arrays must be non-null because setBoolFilter reads their lengths;
            // an empty array means no filter of that kind.
            final String[] hostFilter = thresholdConfig.hostFilter;
            final String[] flowHostFilter = thresholdConfig.flowHostFilter;
            final long[] flowPortFilter = thresholdConfig.flowPortFilter;
            int alertCriteria = thresholdConfig.alertCriteria;

            // The query window comes from condtionalInterval, while the indices come from Minutes,
            // so only days within the last Minutes minutes are searched even if the window is
            // wider.
            BoolQueryBuilder bqb = setBoolFilter(hostFilter, flowPortFilter, flowHostFilter, thresholdConfig.condtionalInterval, alertCriteria, AlertType);
            String[] strIndices = getIndex(AlertType, Minutes);
            
            // getIndex returns an empty array for any type other than NETFLOW and SFLOW, so the
            // aggregations below are only built for those two types.
            if ((strIndices != null) && (strIndices.length > 0))
            {
                ValuesSourceAggregationBuilder inThresholdAgg = null;
                ValuesSourceAggregationBuilder outThresholdAgg = null;

                // The default branch serves BOTH and any other alertCriteria value.
                switch (alertCriteria)
                {
                    /*INBOUND*/
                    case IN:
                        
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            // For example, calcCriteria PACKETS sums netflow.packets, while SPEED
                            // or VOLUME sums netflow.bytes.
                            String thresholdField = (thresholdConfig.calcCriteria == PACKETS) ? IN_PACKET_FIELD_NETFLOW : IN_BYTES_FIELD_NETFLOW ;
                            inThresholdAgg = AggregationBuilders.sum("inthreshold").field(thresholdField);
                            outThresholdAgg = AggregationBuilders.sum("outthreshold").field(thresholdField);
                        }else if(AlertType == LogmonAlert.SFLOW){
                        	// Sflow ignores calcCriteria and always sums the sampled byte field.
                        	inThresholdAgg = AggregationBuilders.sum("inthreshold").field(IN_BYTES_FIELD_SFLOW);
                            outThresholdAgg = AggregationBuilders.sum("outthreshold").field(IN_BYTES_FIELD_SFLOW);
                        }
                        break;
                        
                    /*OUTBOUND*/
                    case OUT:
                        
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            String thresholdField = (thresholdConfig.calcCriteria == PACKETS) ? OUT_PACKET_FILED_NETFLOW : OUT_BYTES_FILED_NETFLOW ;
                            inThresholdAgg = AggregationBuilders.sum("inthreshold").field(thresholdField);
                            outThresholdAgg = AggregationBuilders.sum("outthreshold").field(thresholdField);
                        }else if(AlertType == LogmonAlert.SFLOW){
                        	inThresholdAgg = AggregationBuilders.sum("inthreshold").field(OUT_BYTES_FILED_SFLOW);
                            outThresholdAgg = AggregationBuilders.sum("outthreshold").field(OUT_BYTES_FILED_SFLOW);
                        }
                        break;
                        
                    /*BOTH*/    
                    default :
                        
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            // Separate in and out fields are picked here, but the constants name
                            // the same field, so both sums come out equal.
                            final String inThresholdField = (thresholdConfig.calcCriteria == PACKETS) ? IN_PACKET_FIELD_NETFLOW : IN_BYTES_FIELD_NETFLOW ;
                            final String outThresholdField = (thresholdConfig.calcCriteria == PACKETS) ? OUT_PACKET_FILED_NETFLOW : OUT_BYTES_FILED_NETFLOW ;
                            inThresholdAgg = AggregationBuilders.sum("inthreshold").field(inThresholdField);
                            outThresholdAgg = AggregationBuilders.sum("outthreshold").field(outThresholdField);
                        }else  if(AlertType == LogmonAlert.SFLOW){
                        	inThresholdAgg = AggregationBuilders.sum("inthreshold").field(IN_BYTES_FIELD_SFLOW);
                            outThresholdAgg = AggregationBuilders.sum("outthreshold").field(IN_BYTES_FIELD_SFLOW);
                        }
                        break;
                }

                // Up to 10000 hits are fetched with explain enabled, but only the total hit count
                // and the sum are read from the response.
                final SearchResponse search = tClient.prepareSearch()
                		.setIndices(strIndices)
                        .setSearchType(SearchType.DFS_QUERY_THEN_FETCH)
                        .setQuery(bqb)
                        .addAggregation(inThresholdAgg)
                        .addAggregation(outThresholdAgg)
                        .setFrom(0)
                        .setSize(10000)
                        .setExplain(true)
                        .execute()
                        .actionGet();

                // Data holds the sum as a double; Hits holds the number of matching documents.
                data = new ThresholdData();
                
                // Both aggregations sum the same field over the same documents, so Data is read
                // from "inthreshold" alone for every criterion, even though both are requested.
                final Sum sum = (Sum) search.getAggregations().get("inthreshold");
                data.Data = sum.getValue();
                // The total counts every matching document, not only the 10000 returned in the
                // page.
                data.Hits = search.getHits().getTotalHits();
            } else
            {
                // No indices matched the type and interval, so the method returns null.
                LogAnalyzerMain.logger.error("getNetflowAggsTerm:: Index not found. Interval: " + thresholdConfig.condtionalInterval);
            }
        } catch ( Exception ex) {
            LogAnalyzerMain.logger.error("getNetflowAggsTerm:: General exception caught. Message: " + ex);
            LogAnalyzerMain.PrintStacktrace(ex);
        }
        return data;
    }
    
    /**
     * Set filter for BoolQueryBuilder
     *
     * @param hostFilter
     * @param flowPortFilter
     * @param flowHostFilter
     * @param TimeVal
     * @param alertCriteria
     * @param AlertType
     * @return
     */
    private BoolQueryBuilder setBoolFilter(final String[] hostFilter, final long[] flowPortFilter,
            final String[] flowHostFilter, final int TimeVal, final int alertCriteria, final int AlertType) {
        // If an exception occurs, the catch logs it and the query built so far is returned,
        // possibly without the time range.
        BoolQueryBuilder bqb = null;

        try
        {
			// The host filter and the sflow type filter apply to every criterion and are must
			// clauses, so every one of them has to match.
			bqb = QueryBuilders.boolQuery();
			/*Add all filter that are applicable for all kind of alerts*/
			bqb = bqb.must(QueryBuilders.termsQuery(HOST_FIELD, hostFilter));
			
			if(AlertType == LogmonAlert.SFLOW){
				bqb = bqb.must(QueryBuilders.termsQuery("sflow_type", new String[] {"expanded_flow_sample"}));
			}
            
            /*Add filters that are applicable port and host, both*/
            if (flowPortFilter.length > 0)
            {
                // For IN, ports restrict the destination field; for OUT, they restrict the source
                // field. BOTH falls to default here and is handled by bothWays below, so values
                // other than IN, OUT and BOTH get no port filter.
                switch (alertCriteria)
                {
                    /*INBOUND*/
                    case IN:
                        
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            bqb = bqb.must(QueryBuilders.termsQuery(IN_PROT_FILED_NETFLOW, flowPortFilter));
                        }else if(AlertType == LogmonAlert.SFLOW){
                        	bqb = bqb.must(QueryBuilders.termsQuery(IN_PROT_FILED_SFLOW, flowPortFilter));
                        }
                        break;
                        
                     /*OUTBOUND*/
                    case OUT:
                       
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            bqb = bqb.must(QueryBuilders.termsQuery(OUT_PORT_FILED_NETFLOW, flowPortFilter));
                        }else if(AlertType == LogmonAlert.SFLOW){
                        	bqb = bqb.must(QueryBuilders.termsQuery(OUT_PORT_FILED_SFLOW, flowPortFilter));
                        }
                        break;
                        
                    default:
                        break;
                }
            }
           
            // Flow addresses follow the same direction rule as ports, and both filters are ANDed
            // when present.
            if (flowHostFilter.length > 0)
            {
                switch (alertCriteria)
                {
                    /*INBOUND*/
                    case IN:
                       
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            bqb = bqb.must(QueryBuilders.termsQuery(IN_IPV4_FILED_NETFLOW, flowHostFilter));
                        }else if(AlertType == LogmonAlert.SFLOW){
                        	bqb = bqb.must(QueryBuilders.termsQuery(IN_IPV4_FILED_SFLOW, flowHostFilter));
                        }
                        break;
                        
                    /*OUTBOUND*/
                    case OUT:
                       
                        if (AlertType == LogmonAlert.NETFLOW)
                        {
                            bqb = bqb.must(QueryBuilders.termsQuery(OUT_IPV4_FILED_NETFLOW, flowHostFilter));
                        }else if(AlertType == LogmonAlert.SFLOW){
                        	bqb = bqb.must(QueryBuilders.termsQuery(OUT_IPV4_FILED_SFLOW, flowHostFilter));
                        }
                        break;
                        
                    default:
                        break;
                }
            }  
            
            /* In case port or host is provided along with both inbound and outbound : combine certn logic */
            if ((flowPortFilter.length > 0 || flowHostFilter.length > 0) && alertCriteria == BOTH)
            {
            	// Reached only when alertCriteria is BOTH and at least one flow filter is
            	// non-empty; bothWays then ORs a destination match with a source match.
            	if(AlertType == LogmonAlert.SFLOW)
                {
                    bqb = bothWays(bqb, flowPortFilter, flowHostFilter, IN_PROT_FILED_SFLOW, OUT_PORT_FILED_SFLOW,
                            IN_IPV4_FILED_SFLOW, OUT_IPV4_FILED_SFLOW);
                }
                else if (AlertType == LogmonAlert.NETFLOW)
                {
                    bqb = bothWays(bqb, flowPortFilter, flowHostFilter, IN_PROT_FILED_NETFLOW, OUT_PORT_FILED_NETFLOW,
                            IN_IPV4_FILED_NETFLOW, OUT_IPV4_FILED_NETFLOW);
                }
            }
            
            /*Set time range*/
            bqb = bqb.must(QueryBuilders.rangeQuery(TIME_FIELD).from("now-" + TimeVal + "m").to("now"));
        } catch (Exception ex)
        {
        	LogAnalyzerMain.logger.error("setBoolFilter:: Exception caught. Message: " + ex);
        }

        // The time range is added last as a must clause, from "now-TimeVal m" to "now".
        return bqb;
    }
    
    /*
     * Matches traffic to (inbound fields) or from (outbound fields) the filtered ports and hosts;
     * an empty filter adds no condition.
     */
    private static BoolQueryBuilder bothWays(BoolQueryBuilder bqb, final long[] flowPortFilter, final String[] flowHostFilter,
            String inPortField, String outPortField, String inHostField, String outHostField) {
        // dest collects the destination-side conditions and src the source-side ones; within each
        // side, the port and address conditions are ANDed.
        BoolQueryBuilder dest = QueryBuilders.boolQuery();
        BoolQueryBuilder src = QueryBuilders.boolQuery();
        // The caller passes at least one non-empty filter, so dest and src each get at least one
        // clause.
        if (flowPortFilter.length > 0) {
            dest.must(QueryBuilders.termsQuery(inPortField, flowPortFilter));
            src.must(QueryBuilders.termsQuery(outPortField, flowPortFilter));
        }
        if (flowHostFilter.length > 0) {
            dest.must(QueryBuilders.termsQuery(inHostField, flowHostFilter));
            src.must(QueryBuilders.termsQuery(outHostField, flowHostFilter));
        }
        // For example, ports {80,443} with address list H give (dst_port in {80,443} AND dst
        // address in H) OR (src_port in {80,443} AND src address in H). minimumShouldMatch(1) is
        // needed because, next to must clauses, should clauses would otherwise only affect
        // scoring.
        return bqb.should(dest).should(src).minimumShouldMatch(1);
    }

    /*
	 * Returns log type: netflow or sflow.
	 */
	private String getType(int AlertType) {
		// Returns a non-empty string for every input; unsupported types give "Not supported"
		// instead of null.
		String Type;
		switch (AlertType) {
			case LogmonAlert.NETFLOW:
				Type = "netflow";
				break;
			case LogmonAlert.SFLOW:
				Type = "sflow";
				break;
			default:
				Type = "Not supported";
				break;
		}
		return Type;
	}
	
	/*
	 * Returns Day of Year i.e. 1, 2 ,3 ..... 365/366.
	 */
	public int getDayOfYear(String Date){
		// Joda parses the string as ISO 8601 in its default zone; a string it cannot parse throws,
		// and this method does not catch it.
		DateTime date = new DateTime(Date);
		return date.getDayOfYear();
	}
	
	/*
	 * Export indices for retention.
	 */
	public boolean ExportIndex(String Date, ArrayList<Integer> alSiteIDs, int type) {
		// bRet becomes true in the switch only for a supported type, and then takes the result of
		// the export command.
		boolean bRet = false;
		try {
			for (int nSiteID : alSiteIDs) {
				String IndexName = "";
				File fl = null;
				BufferedWriter bw = null;

				// For example, site 7 with SYSLOG and date D gives index 7_logmon_syslog-D and
				// file 7_logmon_syslog-D.json.
				IndexName = nSiteID + "_logmon_";

				/*Get Type that needs to be exported in Index names.*/
				switch (type) {
					case LogmonAlert.NETFLOW:
						String Type = "netflow";
						IndexName = IndexName + Type;
						bRet = true;
						break;
					case LogmonAlert.SYSLOG:
						Type = "syslog";
						IndexName = IndexName + Type;
						bRet = true;
						break;
					case LogmonAlert.EVENTLOG:
						Type = "eventlog";
						IndexName = IndexName + Type;
						bRet = true;
						break;
					case LogmonAlert.SNMPTRAPS:
						Type = "snmptraps";
						IndexName = IndexName + Type;
						bRet = true;
						break;
					case LogmonAlert.CUSTOMLOG:
						Type = "customlog";
						IndexName = IndexName + Type;
						bRet = true;
						break;
					case LogmonAlert.SFLOW:
						Type = "sflow";
						IndexName = IndexName + Type;
						bRet = true;
						break;
					// With an unsupported type bRet stays false, so no command runs for this site.
					default:
						break;
				}
				IndexName = IndexName + "-" + Date;
				String fileName = IndexName + ".json";
				if (bRet) {
					String strCommand = "";
					strCommand = strCommand + "\"" + LogAnalyzerMain.InstalledPath + "/Plugins/LogAnalyzer/" + "node_modules" + "/.bin/\"";
					strCommand = strCommand + "elasticdump --input=";
					// The scheme follows the shared ES_SSLStatus setting.
					if (!LogAnalyzerMain.ES_SSLStatus) {
						strCommand = strCommand + "http://";
					} else {
						strCommand = strCommand + "https://";
					}
					strCommand = strCommand + LogAnalyzerMain.ESHost + ":" + LogAnalyzerMain.ESClusterPort + "/" + IndexName;
					strCommand = strCommand + " --output=\"" + LogAnalyzerMain.InstalledPath + "/Plugins/LogAnalyzer/" + "database/" + fileName + "\"";
					strCommand = strCommand + " --type=data ";
					LogAnalyzerMain.logger.info(strCommand);

					Util util = new Util();
					// The command result replaces the true set by the switch, so a failed dump
					// makes bRet false.
					bRet = util.execCommand(strCommand);

					// The file to zip is resolved against the process working directory as
					// ./../database/, and its absolute path is logged.
					fl = new File("./../" + "database/" + fileName);
					String AbsFile = fl.getAbsoluteFile().toString();
					LogAnalyzerMain.logger.info("Absolute File Path :: " + AbsFile);

					byte[] buffer = new byte[1024];
					FileOutputStream fos = null;
					ZipOutputStream zos = null;
					ZipEntry ze = null;
					FileInputStream in = null;

					try {
						String AbsZipFile = "";
						AbsZipFile = AbsZipFile + AbsFile + ".zip";

						LogAnalyzerMain.logger.info("Zip File Path :: " + AbsZipFile);

						// Any earlier zip for the same index is removed first, so a re-export
						// replaces it.
						DeleteFile(AbsZipFile);

						fos = new FileOutputStream(AbsZipFile);
						zos = new ZipOutputStream(fos);
						// The single entry is named after the JSON file alone, without its
						// directory.
						ze = new ZipEntry(fileName);
						in = new FileInputStream(AbsFile);

						zos.putNextEntry(ze);

						int len;
						// Copies at most 1024 bytes per read until read returns -1 at end of file.
						while ((len = in.read(buffer)) > 0) {
							zos.write(buffer, 0, len);
						}

						// The entry is closed before the stream; in and zos are then set to null
						// so the finally block does not close them again.
						in.close();
						zos.flush();
						zos.closeEntry();
						zos.close();
						in = null;
						zos = null;

						// The JSON file is deleted only after the zip is fully written; if zipping
						// fails, the JSON file stays on disk.
						fl.delete();
					} catch (Exception ex) {
						// A zipping failure is logged but does not change bRet, so the return
						// value still reflects the dump command.
						LogAnalyzerMain.logger.error("ExportIndex:: Exception caught while zipping file. Message: " + ex);
					} finally {
						// Closes whatever is still open after a failure, with each close in its
						// own try so that one failing close does not skip the next.
						try {
							if (in != null) {
								in.close();
							}
						} catch (Exception ex) {
							LogAnalyzerMain.logger.error("ExportIndex:: Exception caught while closing in buffer. Message: " + ex);
						} finally {
							try {
								if (zos != null) {
									zos.closeEntry();
									zos.close();
								}
							} catch (Exception ex) {
								LogAnalyzerMain.logger.error("ExportIndex:: Exception caught while closing zip out stream. Message: " + ex);
							}
						}

						try {
							if (bw != null) {
								bw.close();
							}
						} catch (Exception ex) {
							LogAnalyzerMain.logger.error("ExportIndex:: Exception caught while closing BufferWriter. Message: " + ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			// An exception here stops the loop, and the sites after it are not exported.
			LogAnalyzerMain.logger.error("ExportIndex:: Exception caught. Message: " + ex);
		}
		// Reflects only the last site processed, and is false for an empty site list.
		return bRet;
	}
	
	/*
	 * Delete indices of particular type and date.
	 */
	public boolean deleteIndex(String Date, ArrayList<Integer> alSiteIDs, int type) {
        // Same naming scheme as ExportIndex, but the inherited single-index delete is called for
        // each site.
        boolean bRet = false;
        try {
        	String IndexName;
        	for(int nSiteID : alSiteIDs){
        		switch(type){
	        		case LogmonAlert.NETFLOW:
	        			IndexName = nSiteID + "_logmon_netflow-" + Date;
	        			break;
	        		case LogmonAlert.SYSLOG:
	        			IndexName = nSiteID + "_logmon_syslog-" + Date;
	        			break;
	        		case LogmonAlert.EVENTLOG:
	        			IndexName = nSiteID + "_logmon_eventlog-" + Date;
	        			break;
	        		case LogmonAlert.SNMPTRAPS:
	        			IndexName = nSiteID + "_logmon_snmptraps-" + Date;
	        			break;
	        		case LogmonAlert.CUSTOMLOG:
	        			IndexName = nSiteID + "_logmon_customlog-" + Date;
	        			break;
	        		case LogmonAlert.SFLOW:
	        			IndexName = nSiteID + "_logmon_sflow-" + Date;
	        			break;
	        		default:
	        			// An unsupported type still calls the single-index delete, with the name
	        			// "--NA--".
	        			IndexName = "--NA--";
	        			break;
	        	}
        		
        		// bRet is overwritten on each pass, so the result is that of the last site; an
        		// empty list gives false.
        		bRet = deleteIndex(IndexName);
        	}
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("ESUtil -- deleteIndex:: Exception caught. Message: " + ex);
        }
        return bRet;
    }
	
	/*
	 * Get index name by alert type. 
	 */
	private String[] getIndex(int AlertType) {
        // For netflow, returns one wildcard pattern covering every daily index of the current
        // site; other types get an empty array.
        String[] Index = null;
        try {
            switch (AlertType) {
                case LogmonAlert.NETFLOW:
                    Index = new String[1];
                    // The site ID comes from the shared database connection held by
                    // LogAnalyzerMain.
                    Index[0] = LogAnalyzerMain.mysqlCon.m_nSiteID+ "_logmon_netflow-*";
                    break;
                default :
                    Index = new String[0];
                    break;
            }
        }catch(Exception ex){
            LogAnalyzerMain.logger.error("getIndex:: General exception caught. Message: " + ex);
            LogAnalyzerMain.PrintStacktrace(ex);
        }
        return Index;
    }
	
	/*
	 * Get index name by alert type and interval, filtered with date 
	 */
	private String[] getIndex(final int AlertType, final int Interval) {
        String[] Index = null;
        try {
            // Takes two readings of the current time, then moves the second one Interval minutes
            // back.
            Calendar now = Calendar.getInstance();
            Calendar afterSomeInterval = Calendar.getInstance();
            afterSomeInterval.add(Calendar.MINUTE, -Interval); //Start time will be caculted Interval minutes before

            // Formatting to the minute drops seconds, so both ends are truncated before the date
            // range is computed.
            SimpleDateFormat dateFormt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String fromDate = dateFormt.format(now.getTime());
            String endDate = dateFormt.format(afterSomeInterval.getTime());

            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withLocale(Locale.getDefault());
            // Both strings are parsed back in the default zone and converted to UTC, so the day
            // names follow UTC days. fromDate holds the current minute and endDate the earlier
            // one.
            DateTime start = formatter.parseDateTime(fromDate).withZone(DateTimeZone.UTC);
            DateTime end = formatter.parseDateTime(endDate).withZone(DateTimeZone.UTC);
            // The earlier instant is passed first; one index name is built per date string
            // returned, so a window that crosses a UTC day boundary can name more than one daily
            // index.
            ArrayList<String> date = DateRange.getDateRange(end, start);

            int itr = 0;
            int Max = date.size();
            Index = new String[Max];

            switch (AlertType) {
                case LogmonAlert.NETFLOW:
                    for (itr = 0; itr < Max; itr++) {
                        Index[itr] = LogAnalyzerMain.mysqlCon.m_nSiteID+ "_logmon_netflow-" + date.get(itr);
                    }
                    break;
                
                case LogmonAlert.SFLOW:
                    for (itr = 0; itr < Max; itr++) {
                        Index[itr] = LogAnalyzerMain.mysqlCon.m_nSiteID+ "_logmon_sflow-" + date.get(itr);
                    }
                    break;
                default :
                    // Types other than NETFLOW and SFLOW get an empty array, which callers treat
                    // as "no index".
                    Index = new String[0];
                    break;
            }
        } catch (Exception ex) {
            // If an exception occurs, Index is returned as it stood: null if the failure came
            // before allocation, or with null slots if it came during filling.
            LogAnalyzerMain.logger.error("getIndex:: General exception caught. Message: " + ex.getMessage(), ex);
        }

        return Index;
    }
	
	/*
	 * Close es
	 */
	public void close() {
		try {
			// Shutdown is done by the inherited shutdownES; failures are logged, not thrown.
			shutdownES();
		} catch (Exception ex) {
			LogAnalyzerMain.logger.error("close:: General exception caught. Message: " + ex);
		}
	}
	
	
		/*Convert UTC TimeStamp to Local*/
		public static String GetTimeStamp(String dateInString){
			String TimeGenerated = "";
			
			try{
	    		// The trailing Z is matched as a literal, so the GMT zone set on the parser makes
	    		// the input read as UTC.
	    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    		// The output formatter has no zone set, so it renders in the JVM default zone.
	    		SimpleDateFormat  sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	    		Date date = formatter.parse(dateInString);
	    		
	    		// For example, an input ending T10:15:30.000Z on a JVM at UTC+2 gives the same day
	    		// with 12:15:30, followed by a space and TimeZoneString.
	    		TimeGenerated = sdfDate.format(date) + " " +LogAnalyzerMain.TimeZoneString;
	
			}catch(Exception ex){
				LogAnalyzerMain.logger.error("ESUtil :: Exception caught in GetTimeStamp. Message : " + ex.getMessage(),ex);
			}
			
			// Returns an empty string when the input does not match the pattern.
			return TimeGenerated;
		}
		
		/*Delete the file if it exists*/
		public static void DeleteFile(final String AbsPath){
			File file = null;
			
			try{
				file = new File(AbsPath);
				// The boolean result of delete is ignored, so a file that cannot be deleted is not
				// reported.
				if (file.exists()) {
					file.delete();
				}
			}catch(Exception ex){
				LogAnalyzerMain.logger.error("ESUtil :: General exception caught in DeleteFile. Message: " + ex.getMessage(),ex);
			}
		}
		
		/*method to check data is too old (older than lMaxPerfDataUploadInt hours); if older then discard and proceed to next*/
		public static boolean IsDataToDiscard(final String strTimePeriod){
			boolean bDiscard = false;
			
			try{
			
				// The cutoff is the current time minus lMaxPerfDataUploadInt hours.
				Calendar configAlarmValid = Calendar.getInstance();
				configAlarmValid.add(Calendar.HOUR, (LogAnalyzerMain.lMaxPerfDataUploadInt * -1));
				
				Calendar collTime = Calendar.getInstance();
				// Expects a numeric zone offset in parentheses after the seconds, such as
				// "(+0530)".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (Z)");
				Date date = formatter.parse(strTimePeriod);
				collTime.setTime(date);
				
				// Data is discarded only when it is strictly older than the cutoff; for example,
				// with 24 hours, a sample 25 hours old is discarded and one exactly at the cutoff
				// is kept.
				if(configAlarmValid.getTimeInMillis() > collTime.getTimeInMillis()){
					bDiscard = true;
				}
			}catch(Exception ex){
				// An unparsable time string leaves bDiscard false, so the data is kept.
				LogAnalyzerMain.logger.error("ESUtil :: General exception caught in IsDataToDiscard. Message: " + ex.getMessage(),ex);
			}
			
			return bDiscard;
		}
}

/*
 * Wraps one Elasticsearch transport client held in tClient and shared by every method. The
 * constructor builds it through initES. getAllDocs pages through an index with a scroll.
 * deleteIndex checks that an index exists before deleting it. shutdownES closes the client and
 * clears the field so that initES can build a new one. Failures are logged through LogAnalyzerMain
 * rather than thrown, so when client creation fails tClient stays null and later calls end in
 * their own catch blocks: getAllDocs then returns an empty list and deleteIndex returns false.
 */
package com.brilador.sims.elasticsearch;

import com.brilador.sims.main.LogAnalyzerMain;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

public class Elasticsearch {

    protected Client tClient = null;
    public static final String ES_DEFAULT_HOST = "localhost";
    public static final String ES_DEFAULT_CNAME = "sapphirees";
    public static final Integer ES_DEFAULT_CPORT = 9300;
    public boolean bESConnected = false;

    public Elasticsearch(String strHost, String strClusterName, String strClusterPort) {
        initES(strHost, strClusterName, strClusterPort);
    }

    /**
     * Synchronized and guarded by the null check, so concurrent or repeated calls create at most
     * one client until shutdownES clears it. A null or empty host or cluster name falls back to
     * the defaults above. The port always comes from ES_DEFAULT_CPORT, not from strClusterPort.
     */
    protected final synchronized void initES(String strHost, String strClusterName, String strClusterPort) {
        try {
            // init transport client
            if (tClient == null) {                
                strHost = ((strHost == null || strHost.isEmpty()) ? ES_DEFAULT_HOST : strHost);
                strClusterName = ((strClusterName == null || strClusterName.isEmpty()) ? ES_DEFAULT_CNAME : strClusterName);
                // Sniffing is off, so the client uses only the address added below, and nodes get
                // up to 300 seconds to answer a ping.
                Settings settings = Settings.builder().put("client.transport.sniff", false).put("cluster.name", strClusterName).put("client.transport.ping_timeout", "300s").build();
                // An unresolvable host throws here and is caught below, leaving tClient null.
                InetAddress hostAddress = InetAddress.getByName(strHost);
                tClient = new PreBuiltTransportClient(settings).addTransportAddress(new TransportAddress(hostAddress, ES_DEFAULT_CPORT));
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("initES:: Transport client creation exception caught. Message: " + ex);
        }
    }

    /**
     * Reads through a scroll in pages of 10000. The loop
     * stops at the first empty page, so it always makes one extra request. On an exception,
     * whatever pages were already read are returned.
     */
    public List< Map<String, Object>> getAllDocs(String indexName, String typeName) {
        List< Map<String, Object>> esData = new ArrayList<>();
        try {
            int scrollSize = 10000;
            TimeValue keepAlive = TimeValue.timeValueMinutes(1);
            // The first search returns the first page together with the scroll id, and each
            // request keeps the server-side scroll alive for one more minute. For 25,000 documents
            // this makes one search and three scroll calls, returning pages of 10000, 10000 and
            // 5000 and then an empty page.
            SearchResponse response = tClient.prepareSearch(indexName).setTypes(typeName).setQuery(QueryBuilders.matchAllQuery()).setScroll(keepAlive).setSize(scrollSize).execute().actionGet();
            while (response.getHits().getHits().length != 0) {
                for (SearchHit hit : response.getHits()) {
                    esData.add(hit.getSourceAsMap());
                }
                response = tClient.prepareSearchScroll(response.getScrollId()).setScroll(keepAlive).execute().actionGet();
            }
            // Releases the scroll context on the server. This is skipped when an exception leaves
            // the loop early, and the context then expires after its keep-alive.
            tClient.prepareClearScroll().addScrollId(response.getScrollId()).execute().actionGet();
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("getAllDocs:: Exception caught. Message: " + ex);
            LogAnalyzerMain.PrintStacktrace(ex);
        }
        return esData;
    }

    /**
     * Returns true only when the index existed and the delete call completed without an exception.
     * A missing index or any failure, including one thrown from indexExists, yields false.
     */
    protected boolean deleteIndex(String indexName) {
        boolean bRet = false;
        try {
            if (indexExists(indexName)) {
                DeleteIndexRequest deleteIndexRequest = new DeleteIndexRequest(indexName);
                tClient.admin().indices().delete(deleteIndexRequest).actionGet();
                bRet = true;
            } else {
                LogAnalyzerMain.logger.warn("deleteIndex:: the specified index : " + indexName + " is not available.");
                bRet = false;
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("deleteIndex:: Exception caught. Message: " + ex);
            LogAnalyzerMain.PrintStacktrace(ex);
        }
        return bRet;
    }

    /**
     * Nulling the field after close is what lets a later initES call create a fresh client.
     */
    protected void shutdownES() {
        try {
            if (tClient != null) {
                tClient.close();
                tClient = null;
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("ShutdownES:: Client close exception caught. Message: " + ex);
        }
    }

    /**
     * Blocks until the cluster answers and lets any exception propagate to the caller.
     */
    private boolean indexExists(String indexName) {
        final IndicesExistsResponse exists = tClient.admin().indices().exists(new IndicesExistsRequest(indexName)).actionGet();
        return exists.isExists();
    }
}

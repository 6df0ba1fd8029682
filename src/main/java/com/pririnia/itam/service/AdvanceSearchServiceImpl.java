/*
 * Builds the row lists behind search and filter combo boxes and stores proxy profiles. The
 * combo-box methods read categories, domains, OS types, baseline rules and location paths, either
 * through the injected DAOs or as SQL text run by nodeoperationsDao. Each record becomes a map
 * whose column1 holds the value and column2 the label, and most methods wrap the rows under a
 * "rows" key. Paging comes from a "limitvalue" parameter, which toLimitValue turns into a numeric
 * LIMIT clause wherever query text is built here. addProxiesProfileData writes a profile header
 * row under table id 25, then one value row per supplied field, and sends a literal copy of each
 * successful insert to sapphire for replication. isProxiesProfileExist and
 * getproxylistComboboxJSONData read the same table id 25 rows back.
 */
package com.pririnia.itam.service;

import com.pririnia.interceptor.TenantContext;
import com.pririnia.itam.dao.NodeOperationsDAO;
import com.pririnia.security.encryption.EncryptionUtil;
import com.mivivik.ims.model.DeviceCategoryMaster;
import com.mivivik.itam.dao.IDeviceCategoryMasterDAO;
import com.mivivik.itam.dao.IInventoryMasterDAO;
import com.mivivik.itam.dao.ILocationviewMasterDAO;
import com.mivivik.itam.dto.ProxyProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;

/**
 * Every public method here runs in a transaction; getproxylistComboboxJSONData and
 * isProxiesProfileExist use read-only ones.
 */
@Service
public class AdvanceSearchServiceImpl implements AdvanceSearchService{
    
    //Variable Declaration
    @Autowired IDeviceCategoryMasterDAO IDeviceCategoryMasterDAO;
    /**
     * The DAO fields have the same names as their interface types. Calls such as
     * IInventoryMasterDAO.getDomainNames below are instance calls on these injected beans, not
     * static calls.
     */
    @Autowired ILocationviewMasterDAO ILocationviewMasterDAO;
    @Autowired IInventoryMasterDAO IInventoryMasterDAO;
    /**
     * Runs the raw query strings built in this class. Named parameters go into a map keyed by the
     * placeholder name plus an "_1" suffix, so :siteid is stored as siteid_1.
     */
    @Autowired NodeOperationsDAO nodeoperationsDao;
    /**
     * The injected instance is used only to push literal copies of proxy-profile inserts through
     * replicateConfigData, together with the site id and the current tenant from TenantContext.
     */
    @Autowired Sapphire sapphire;
    /**
     * The logger is looked up by a fixed name rather than by this class, so its output goes
     * wherever that named log is configured.
     */
    private static final Log logger = LogFactory.getLog("teckno.log");
    
    @Override
    @Transactional //Returns data wrapped in Map object for creating Combobox
    public Map<String, List<Map<String,String>>> getCategoryMapForSyrotra(Map<String,String> params,I18n i18n){
        Map<String, List<Map<String,String>>> listMap = new HashMap<>();
        Map<String,String> map = new HashMap<>();
        List<Map<String,String>> categoryMapList = new ArrayList<>(50);
        // The raw limitvalue string goes to the DAO unchanged; it is not passed through
        // toLimitValue here.
        List<DeviceCategoryMaster> categoryList = IDeviceCategoryMasterDAO.getAllDevices(params.get("limitvalue"));
        logger.debug("Device categories are --> "+categoryList);
        // An "All" choice is prepended only for the first page, when limitvalue is exactly "0,50"
        // ignoring case, so a later page such as "50,50" does not repeat it. A missing limitvalue
        // throws NullPointerException here.
        if(params.get("limitvalue").equalsIgnoreCase("0,50")){
            map.put("column2",i18n.tr("All"));
            map.put("column1","All");
            categoryMapList.add(map);
        }
        for(DeviceCategoryMaster category:categoryList){
            // Only categories whose id is one of these seven values become rows, and every other
            // category from the DAO is dropped. A page can therefore hold fewer rows than the
            // limit asked for. column1 carries the id as text and column2 the translated name.
            if(category.getDeviceCategoryId() == 4 || category.getDeviceCategoryId() == 21 ||category.getDeviceCategoryId() == 1 || category.getDeviceCategoryId()==29 || category.getDeviceCategoryId() == 28 || category.getDeviceCategoryId()==22 || category.getDeviceCategoryId() == 6){
                // Each row needs a fresh map because the list keeps a reference to every map
                // added. Reusing one map would make every row show the last category.
                map = new HashMap<>();
                map.put("column2",i18n.tr(category.getDeviceCategoryName()));
                map.put("column1",String.valueOf(category.getDeviceCategoryId()));
                categoryMapList.add(map);
            }
        }
        logger.debug("Device categories for patch management are --> "+categoryMapList);
        // Only the rows key is set; no total count is added, unlike getComboboxJSONData.
        listMap.put("rows",categoryMapList);
        return listMap;
    }
    
    //Returns data wrapped in Map object for creating Combobox
    @Override
    @Transactional
    public Map<String,List<Map<String,String>>> getDomainsMap(Map<String,String> params,I18n i18n) {
        // Domain names come back as plain strings. column1 keeps the untranslated name and column2
        // shows i18n.tr of it.
        List<String> domainList = IInventoryMasterDAO.getDomainNames(params.get("limitvalue"));
        List<Map<String,String>> domainMapList = new ArrayList<>(50);
        Map<String, List<Map<String,String>>> listMap = new HashMap<>();
        Map<String,String> map = new HashMap<>();
        // The same first-page rule as the category list applies: "All" is added only when
        // limitvalue equals "0,50".
        if(params.get("limitvalue").equalsIgnoreCase("0,50")){
            map.put("column2",i18n.tr("All"));
            map.put("column1","All");
            domainMapList.add(map);
        }
        for(String domain:domainList){
            map = new HashMap<>(1);
            map.put("column2", i18n.tr(domain));
            map.put("column1", domain);
            domainMapList.add(map);
        }
        logger.debug("Domains obtained are "+domainList);
        listMap.put("rows", domainMapList);
        return listMap;
    }

    @Override
    @Transactional
    public Map<String, List<Map<String, String>>> getOperatingSystemsMap(Map<String,String> params, I18n i18n) {
        // Mirrors getDomainsMap for operating-system names: a first-page "All" row, then one row
        // per OS with the raw name in column1 and its translation in column2.
        List<String> operatingSystemsList = IInventoryMasterDAO.getOperatingSystems(params.get("limitvalue"));
        List<Map<String,String>> osList = new ArrayList<>(50);
        Map<String, List<Map<String,String>>> listMap = new HashMap<>();
        Map<String,String> map = new HashMap<>();
        if(params.get("limitvalue").equalsIgnoreCase("0,50")){
            map.put("column2",i18n.tr("All"));
            map.put("column1","All");
            osList.add(map);
        }
        for(String os:operatingSystemsList){
            map = new HashMap<>(1);
            map.put("column2", i18n.tr(os));
            map.put("column1", os);
            osList.add(map);
        }
        logger.debug("Operating Systems (OS) obtained "+operatingSystemsList);
        listMap.put("rows", osList);
        return listMap;
    }

    @Override
    @Transactional
    public Map<String, List<Map<String, String>>> getOUTreeMap(I18n i18n, int userID) {
        // Every location returned by getLocationDetails becomes one row, with no paging. Each
        // source map must carry the locationName and locationId keys; a missing locationId gives a
        // null column1.
        List<Map<String, String>> ouList = ILocationviewMasterDAO.getLocationDetails();
        List<Map<String,String>> multiLangOUList = new ArrayList<>(50);
        Map<String, List<Map<String,String>>> listMap = new HashMap<>();
        Map<String,String> map;
        for(Map<String, String> ouMap:ouList){
            map = new HashMap<>(1);
            map.put("column2", i18n.tr(ouMap.get("locationName")));
            map.put("column1", ouMap.get("locationId"));
            multiLangOUList.add(map);
        }
        listMap.put("rows", multiLangOUList);
        return listMap;
    }

  @Override
    @Transactional
    public List getOUMap(I18n i18n, int rootID,int userID,Map<String,String> params) {
        // The optional query text becomes a LIKE filter on locationname after double and single
        // quotes are removed. An absent or empty query adds no filter. For query a'b the clause is
        // and locationname like '%ab%'.
        String searchString = (params.get("query") == null || params.get("query").equals(""))?"":" and locationname like '%"+params.get("query").replace("\"", "").replace("'", "")+"%'"; 
        // toLimitValue rebuilds the paging part from integers. So limitvalue "0, 50" yields limit
        // 0,50, and a non-numeric part throws NumberFormatException before any query runs.
        String query="Select locationID,oupath from Locationviewmaster where rootID= :rootID"+searchString+" limit "+toLimitValue(params.get("limitvalue"));  
        Map<String,Object> paramsMap = new HashMap<>();
        // The key follows the placeholder-name-plus-_1 convention used for every named parameter
        // in this class.
        paramsMap.put("rootID_1",rootID); 
        List<Object[]> listOfObj = null;
        listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(query, paramsMap, false, false, listOfObj, false);
        // Rows are returned as a bare list with no rows wrapper. column1 is locationID and column2
        // the oupath, both through String.valueOf, so a null column becomes the text null.
        List<Map<String,String>> result = new ArrayList<>();
        for(Object[] objArr:listOfObj){
            Map<String,String> innerMap = new HashMap<>();
            innerMap.put("column1", String.valueOf(objArr[0]));
            innerMap.put("column2", String.valueOf(objArr[1]));
            result.add(innerMap);       
        }
        return result;
    }

    @Override
    @Transactional
    public Map<String, List<Map<String, String>>> getBaseLineRules() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Transactional(readOnly=true)
    public Map getproxylistComboboxJSONData(Map<String, String> params){
        String querystr="",datarequest,from,SiteID;
        Map<String, Object> parametersMap = new HashMap<>();
	List<Object[]> listOfObj = null;                
        datarequest= params.get("datarequest");
        // from is required: a null value throws NullPointerException at the equalsIgnoreCase check
        // below. siteID must parse as an int for the ProxyList query.
        from = (String) params.get("from"); 
        SiteID = params.get("siteID"); 
        Map<Object,Object> resultlistMap= new HashMap<>(2);
        List<Map<String,String>> resultlist= new ArrayList<>(); 
        Map<String,String> innerMap=null;
        // Only from=AgentTimerConfiguration (any case) with datarequest=ProxyList (exact case,
        // because a String switch is case-sensitive) fills the result. Every other combination
        // returns an empty map with no rows or total. A null datarequest with a matching from
        // throws NullPointerException in the switch.
        if(from.equalsIgnoreCase("AgentTimerConfiguration")){
            switch(datarequest){
                case "ProxyList" :
                                     // Table id 25 is the profile table id that
                                     // addProxiesProfileData writes and isProxiesProfileExist
                                     // checks, so this lists those proxy profiles for one site.
                                     querystr="select ProfileID, ProfileName from imsprofilemaster where tableid=25 and SiteID= :siteid limit "+toLimitValue(params.get("limitvalue"));
                                     parametersMap.put("siteid_1",Integer.parseInt(SiteID));
                                     listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(querystr, parametersMap, false, false, listOfObj, false);
                                     for(Object[] objArr:listOfObj){
                                        innerMap =  new HashMap<>(2);
                                        innerMap.put("column1",String.valueOf(objArr[0]));
                                        innerMap.put("column2",String.valueOf(objArr[1]));
                                        resultlist.add(innerMap);
                                     }
                                     resultlistMap.put("rows", resultlist);
                                     // total is the number of rows on this page, not the count of
                                     // all matching profiles.
                                     resultlistMap.put("total", resultlist.size());
                                     break;
                default:break ;
            }
        }
        return resultlistMap;
    }
    
    @Transactional
    public Map getComboboxJSONData(Map<String, String> params){
        StringBuilder querystr = new StringBuilder();
        Map<String, Object> parametersMap = new HashMap<>();
	List<Object[]> listOfObj = null;                
        // Defaults: a missing query gives empty search text, a missing from gives an empty string,
        // and paging falls back to 0,50.
        String datarequest= params.get("datarequest"),from = "",searchText = "",limitvalue="0,50",limit=" limit ";
        Map<Object,Object> resultlistMap= new HashMap<>();
        List<Map<String,String>> resultlist= new ArrayList<>(); 
        Map<String,String> innerMap = new HashMap<>();
        
        if(params.get("query")!=null){
            searchText = params.get("query");
        }        
        if(params.get("from")!=null){
            from=(String)params.get("from");
        }
        // The limit clause is chosen in this order. First limitvalue through toLimitValue.
        // Otherwise limit as a row count from offset 0, with 100 when it is not a number.
        // Otherwise the 0,50 default. So limit=20 gives limit 0,20 and limit=abc gives limit
        // 0,100.
        if(params.get("limitvalue")!=null){
            limit+=toLimitValue(params.get("limitvalue"));
        } else if(params.get("limit") != null){
            limit += "0,"+NumberUtils.toInt(params.get("limit"),100);
        }else{
            limit+=limitvalue;
        }
        // The "All" row is added only when the clause comes out exactly as limit 0,100, for
        // example from limit=100, limit=abc or limitvalue=0,100. The 0,50 default never adds it,
        // and the ou request never does because its query supplies its own All row.
        if(limit.equals(" limit 0,100") && !datarequest.equalsIgnoreCase("ou")){
            innerMap.put("column1", "All");
            innerMap.put("column2", "All");
            resultlist.add(innerMap);        
        }
       // datarequest must be non-null, because a switch on a null String throws
       // NullPointerException. An unknown value falls to default and returns an empty map, so any
       // All row added above is left out.
       switch(datarequest){            
            case "category":
                             querystr.append("SELECT DeviceCategoryID, DeviceCategoryName FROM devicecategorymaster order by DeviceCategoryName").append(limit);
                             listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(querystr.toString(), parametersMap, false, false, listOfObj, false);
                             for(Object[] objArr:listOfObj){
                                innerMap =  new HashMap<>();
                                innerMap.put("column1", String.valueOf(objArr[0]));
                                innerMap.put("column2", String.valueOf(objArr[1]));
                                resultlist.add(innerMap);
                             }
                             resultlistMap.put("rows", resultlist);
                             resultlistMap.put("total", resultlist.size());
                             break;
            case "domain":
                             querystr.append("SELECT distinct(DomainName) FROM inventorymaster where DomainName!='' and DomainName is not null order by DomainName").append(limit);
                             listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(querystr.toString(), parametersMap, false, false, listOfObj, false);
                             // A single-column select gives each row as a lone value rather than
                             // an array. Each element is therefore read as Object and used for
                             // both column1 and column2.
                             for(Object objArr:listOfObj){
                                innerMap =  new HashMap<>();
                                innerMap.put("column1", String.valueOf(objArr));
                                innerMap.put("column2", String.valueOf(objArr));
                                resultlist.add(innerMap);
                             }
                             resultlistMap.put("rows", resultlist);
                             resultlistMap.put("total", resultlist.size());
                             break;
            case "osType":  
                             querystr.append("SELECT distinct(OSType) FROM inventorymaster where OSType is not null and OSType != '' order by OSType").append(limit);
                             listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(querystr.toString(), parametersMap, false, false, listOfObj, false);
                             // Uses the same single-value handling as the domain case, here for OS
                             // types.
                             for(Object objArr:listOfObj){
                                innerMap =  new HashMap<>();
                                innerMap.put("column1", String.valueOf(objArr));
                                innerMap.put("column2", String.valueOf(objArr));
                                resultlist.add(innerMap);
                             }
                             resultlistMap.put("rows", resultlist);
                             resultlistMap.put("total", resultlist.size());
                             break;
            case "baselinerules":
                             // RuleID becomes column1 and RuleName column2, paged by the limit
                             // clause built above.
                             querystr.append("SELECT RuleID, RuleName FROM itbaselinerulesmaster").append(limit);
                             listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(querystr.toString(), parametersMap, false, false, listOfObj, false);
                             for(Object[] objArr:listOfObj){
                                innerMap =  new HashMap<>();
                                innerMap.put("column1", String.valueOf(objArr[0]));
                                innerMap.put("column2", String.valueOf(objArr[1]));
                                resultlist.add(innerMap);
                             }
                             resultlistMap.put("rows", resultlist);
                             resultlistMap.put("total", resultlist.size());
                          break;
            case "ou" :
                            // The tree root defaults to 2 and stays 2 when outree is absent or not
                            // a number. Because it is an int, only a number is appended into the
                            // query text.
                            int ouTreeID=2;
                            if(params.get("outree")!=null){
                                ouTreeID = NumberUtils.toInt(params.get("outree"),2);
                            }
                            // The first SELECT yields one row for the root itself, labelled All
                            // with its OUPath, and the search does not filter it. The UNION adds
                            // the root's other locations whose OUPath contains the search text,
                            // and the trailing order by and limit apply to the combined rows.
                            // MACRO_LIKE_VALUE is swapped for the search text just before
                            // execution; an empty search leaves '%%', which matches every non-null
                            // OUPath.
                            querystr.append("SELECT 'All',OUPath FROM locationviewmaster WHERE locationID=").append(ouTreeID)
                                    .append(" UNION SELECT locationID,OUPath FROM locationviewmaster WHERE rootID=").append(ouTreeID)
                                            .append(" AND locationID!=").append(ouTreeID)
                                                    .append(" AND OUPath like '%MACRO_LIKE_VALUE%'").append(" order by oupath")
                                                    .append(limit);
                            //quotes are stripped so the search text cannot leave the LIKE literal
                            listOfObj = (List<Object[]>)nodeoperationsDao.getHqlExecute(querystr.toString().replace("MACRO_LIKE_VALUE", searchText.replace("\"", "").replace("'", "")), parametersMap, false, false, listOfObj, false);
                            for(Object[] objArr:listOfObj){
                                innerMap =  new HashMap<>();
                                innerMap.put("column1", String.valueOf(objArr[0]));
                                innerMap.put("column2", String.valueOf(objArr[1]));
                                resultlist.add(innerMap);
                            }
                            resultlistMap.put("rows", resultlist);
                            resultlistMap.put("total", resultlist.size());
                          break;
                 default:break;
        }
       return resultlistMap;
    }
    
  @Transactional
    public String addProxiesProfileData(Map<String, String> params,ProxyProfile proxyprofile) {
        // resultstatus gates the later steps: it starts false, and only a successful header insert
        // lets the value rows be written.
        boolean resultstatus = false;
        StringBuilder replicateQuery = new StringBuilder();
        String querystr="";
        // profileid stays 0 when the name is null or the header insert fails, and the method then
        // returns "0".
        Integer profileid=0;
        Map<String, Object> parametersMap = new HashMap<>(10);
            int  tableId=25;//tableID IN IMSProfileMaster
            // Here siteID goes into the header insert as the raw string, while later statements
            // parse it to an int. So a non-numeric siteID throws NumberFormatException only after
            // this insert has succeeded, when the replicated copy is built.
            querystr="INSERT into imsprofilemaster (TableID,ProfileName,SiteID) values(:tableid,:profilename,:siteid)";
            if(proxyprofile.getProxyprofilename()!=null){
            parametersMap.put("profilename_1",proxyprofile.getProxyprofilename());
            parametersMap.put("tableid_1",tableId);
            parametersMap.put("siteid_1",params.get("siteID"));
            resultstatus = nodeoperationsDao.executeUpdateQuery(querystr, parametersMap, false);
            if(resultstatus){
                // The replicated copy is plain SQL text, so the name goes through escapeLiteral to
                // keep embedded quotes and backslashes inside the quoted literal. The builder is
                // emptied afterwards so the value inserts can reuse it.
                replicateQuery.append(" INSERT into imsprofilemaster (TableID,ProfileName,SiteID) values (").
              append(tableId).append(",").append("'").append(escapeLiteral(proxyprofile.getProxyprofilename())).append("'").append(",").
              append(Integer.parseInt(params.get("siteID"))).append(")");
            sapphire.replicateConfigData(params.get("siteID"),replicateQuery.toString(),TenantContext.getCurrentTenant());
            replicateQuery.setLength(0);
            }
            }
        if(resultstatus){
            // The new id is read back as the highest ProfileID matching this table id, name and
            // site. The lookup reuses parametersMap, which still holds the header's three
            // parameters, so the map must be cleared only after it.
            querystr="select MAX(ProfileID) from imsprofilemaster where TableID = :tableid and ProfileName= :profilename and SiteID = :siteid";
            profileid=(Integer)nodeoperationsDao.getHqlExecute(querystr, parametersMap, true, false, profileid, true);
            parametersMap.clear();
            // One insert template serves each value row; only the profile id, column id and value
            // change between them.
            querystr="INSERT into imsprofilevalues (ProfileID,ColumnID,ProfileValues,SiteID) values(:profileid,:columnid,:profilevalue,:siteid)";
            int columnid1=153;//columnID for proxyiphostname
            // Each field is written only when non-null, and each block clears parametersMap
            // afterwards, so the next insert sees only its own four parameters. resultstatus is
            // overwritten by each insert, but the blocks do not check it, so a failed host insert
            // does not stop the port insert.
            if(proxyprofile.getProxyiphostname()!=null){
            parametersMap.put("profileid_1",profileid);
            parametersMap.put("columnid_1",153);
            parametersMap.put("profilevalue_1",proxyprofile.getProxyiphostname());
            parametersMap.put("siteid_1",Integer.parseInt(params.get("siteID")));
            resultstatus = nodeoperationsDao.executeUpdateQuery(querystr, parametersMap, false);
            if(resultstatus){
                replicateQuery.append(" INSERT into imsprofilevalues (ProfileID,ColumnID,ProfileValues,SiteID) values(").
                append(profileid).append(",").append(columnid1).append(",").append("'").append(escapeLiteral(proxyprofile.getProxyiphostname())).append("'").append(",").append(Integer.parseInt(params.get("siteID"))).append(")");
                sapphire.replicateConfigData(params.get("siteID"),replicateQuery.toString(),TenantContext.getCurrentTenant());
                replicateQuery.setLength(0);
            }
            parametersMap.clear();
            }
            if(proxyprofile.getProxyport()!=null){
            int columnid2=154;//columnID for proxyport
            parametersMap.put("profileid_1",profileid);
            parametersMap.put("columnid_1",154);
            parametersMap.put("profilevalue_1",proxyprofile.getProxyport());
            parametersMap.put("siteid_1",Integer.parseInt(params.get("siteID")));
            resultstatus = nodeoperationsDao.executeUpdateQuery(querystr, parametersMap, false);
            if(resultstatus){
                replicateQuery.append(" INSERT into imsprofilevalues (ProfileID,ColumnID,ProfileValues,SiteID) values(").
                append(profileid).append(",").append(columnid2).append(",").append(proxyprofile.getProxyport()).append(",").append(Integer.parseInt(params.get("siteID"))).append(")");
                sapphire.replicateConfigData(params.get("siteID"),replicateQuery.toString(),TenantContext.getCurrentTenant());
                replicateQuery.setLength(0);
            }
            parametersMap.clear();
            }
            if(proxyprofile.getProxyusername()!=null){
            int columnid3=155;//columnID for proxyusername
            parametersMap.put("profileid_1",profileid);
            parametersMap.put("columnid_1",155);
            parametersMap.put("profilevalue_1",proxyprofile.getProxyusername());
            parametersMap.put("siteid_1",Integer.parseInt(params.get("siteID")));
            resultstatus = nodeoperationsDao.executeUpdateQuery(querystr, parametersMap, false);
            if(resultstatus){
                replicateQuery.append(" INSERT into imsprofilevalues (ProfileID,ColumnID,ProfileValues,SiteID) values(").
                append(profileid).append(",").append(columnid3).append(",").append("'").append(escapeLiteral(proxyprofile.getProxyusername())).append("'").append(",").append(Integer.parseInt(params.get("siteID"))).append(")");
                sapphire.replicateConfigData(params.get("siteID"),replicateQuery.toString(),TenantContext.getCurrentTenant());
                replicateQuery.setLength(0);
            }
            parametersMap.clear();
            }
            if(proxyprofile.getProxypassword()!=null){
            int columnid4=156;//columnID for proxypassword
            parametersMap.put("profileid_1",profileid);
            parametersMap.put("columnid_1",156);
            // The password is stored encrypted, using a key location from Sapphire.getAesPath for
            // the telantName parameter. The replicated copy calls encrypt again rather than
            // reusing this value.
            parametersMap.put("profilevalue_1",EncryptionUtil.encrypt(Sapphire.getAesPath(params.get("telantName")),proxyprofile.getProxypassword()));
            parametersMap.put("siteid_1",Integer.parseInt(params.get("siteID")));
            resultstatus = nodeoperationsDao.executeUpdateQuery(querystr, parametersMap, false);
            if(resultstatus){
                replicateQuery.append(" INSERT into imsprofilevalues (ProfileID,ColumnID,ProfileValues,SiteID) values(").
                append(profileid).append(",").append(columnid4).append(",").append("'").append(escapeLiteral(EncryptionUtil.encrypt(Sapphire.getAesPath(params.get("telantName")),proxyprofile.getProxypassword()))).
                append("'").append(",").append(Integer.parseInt(params.get("siteID"))).append(")");
                sapphire.replicateConfigData(params.get("siteID"),replicateQuery.toString(),TenantContext.getCurrentTenant());
                replicateQuery.setLength(0);
            }
            parametersMap.clear();
            }
        }
        // The id is returned even if some value inserts failed. Callers get "0" when the name is
        // null or the header insert fails.
        return String.valueOf(profileid);
    }
    
    @Override
    @Transactional(readOnly=true)
    public String isProxiesProfileExist(Map<String, String> params) {
        String querystr="";
        Integer profileid=0;
        Map<String, Object> parametersMap = new HashMap<>(5);
        // The lookup matches the same table id 25, name and site that addProxiesProfileData
        // writes. siteID must parse as an int.
        querystr="select ProfileID from imsprofilemaster where TableID = :tableid and ProfileName= :profilename and SiteID = :siteid";
        parametersMap.put("tableid_1",25);//tableID IN IMSProfileMaster
        parametersMap.put("profilename_1",params.get("profilename"));
        parametersMap.put("siteid_1",Integer.parseInt(params.get("siteID")));
        profileid=(Integer)nodeoperationsDao.getHqlExecute(querystr, parametersMap, true, false, profileid, true);
        // Any positive id means a profile with this name already exists for the site. The answer
        // is the string "true" or "false", not a boolean.
        if(profileid>0){
            return "true";
        }else{
            return "false";
        }
    }

    /**
     * Trims each comma-separated part and parses it as an int, so an "offset,count" or single
     * "count" string reaches the LIMIT clause as numbers only; " 10 , 25" becomes "10,25". The -1
     * split limit keeps empty parts, so "10," throws NumberFormatException instead of becoming
     * "10". A null input throws NullPointerException.
     */
    private static String toLimitValue(String limitValue) {
        String[] parts = limitValue.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Integer.parseInt(parts[i].trim()));
        }
        return sb.toString();
    }

    /**
     * Prepares a value for a single-quoted SQL literal in the replicated statements. Each
     * backslash is doubled, then each single quote is doubled, so a'b\c becomes a''b\\c. A null
     * value becomes the text null through String.valueOf.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
}

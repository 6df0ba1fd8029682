/*
 * Serves CMDB asset data to the web layer, querying through the sql helper inherited from
 * ServiceQueries and returning maps that hold JSON arrays. Each result row becomes one JSON
 * object.
 */
package com.mivivik.cmdb.service;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Service;
import org.xnap.commons.i18n.I18n;

import com.mivivik.itsm.service.ServiceQueries;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The assets (CIs) of the CMDB.
 */
@Service("myAssetService")
public class MyAssetService extends ServiceQueries {

	/**
	 * The assets a request impacts (problemId): its own asset (sd_servicereqmaster.AssetNumber) and
	 * those in its asset fields (sd_additionalparams.IsAssetField). ASSETASSOCIATERECORD: a JSON
	 * array of AssetNumber, AssetType, Status and AllocateTo.
	 */
	public Map<String, Object> getImpactedCIAdvanceViewData(HttpServletRequest request, I18n i18n, HttpSession session) {
		JSONArray assets = new JSONArray();
		// The union lists an asset once even when it is both the request's own asset and an asset
		// field value; ifnull turns a missing type, status or owner into --, and problemId is
		// bound twice, once per subquery.
		for (Object[] row : sql("select am.AssetNumber, ifnull(it.ItemType, '--'), ifnull(af.Value, '--'), ifnull(um.FullName, '--') from assetmaster am"
				+ " left join assetitemtype_master it on it.ItemTypeID = am.ItemTypeID left join assetflowdetails af on af.FlowDetailsID = am.FilterID left join usermgmt_master um on um.UserID = am.UserID"
				+ " where am.AssetID in (select AssetNumber from sd_servicereqmaster where ProblemId = ? union select ad.Data from sd_servicereq_additionalparams ad, sd_additionalparams ap"
				+ " where ap.FIELDID = ad.FIELDID and ap.IsAssetField = 1 and ad.ProblemID = ?) order by am.AssetNumber", request.getParameter("problemId"), request.getParameter("problemId"))) {
			JSONObject asset = new JSONObject();
			asset.put("AssetNumber", row[0]);
			// Type and status, including the -- placeholder, go through tr; AssetNumber and the
			// owner's name are stored as read.
			asset.put("AssetType", i18n.tr((String) row[1]));
			asset.put("Status", i18n.tr((String) row[2]));
			asset.put("AllocateTo", row[3]);
			assets.add(asset);
		}
		Map<String, Object> map = new HashMap<>();
		map.put("ASSETASSOCIATERECORD", assets);
		return map;
	}
}

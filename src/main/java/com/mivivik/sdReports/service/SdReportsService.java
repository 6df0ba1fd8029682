package com.mivivik.sdReports.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import com.mivivik.itsm.service.ServiceQueries;

/**
 * The service desk's report folders (sd_reports_tree: NodeID, ParentID, ProjectID).
 */
@Service("sdReportsService")
public class SdReportsService extends ServiceQueries {

	/** The folder and every folder below it in the project, quoted and comma separated for an IN list. */
	public String getChildsList(String nodeId, int projectId, int userId) {
		List<String> nodes = new ArrayList<>();
		List<String> pending = new ArrayList<>();
		pending.add(nodeId);
		while (!pending.isEmpty()) {
			String node = pending.remove(0);
			if (nodes.contains(node))
				continue;
			nodes.add(node);
			for (Object[] child : sql("select NodeID from sd_reports_tree where ParentID = ? and ProjectID = ?", node, projectId))
				pending.add(child[0].toString());
		}
		List<String> quoted = new ArrayList<>();
		for (String node : nodes)
			quoted.add("'" + node.replace("'", "''") + "'");
		return String.join(",", quoted);
	}
}

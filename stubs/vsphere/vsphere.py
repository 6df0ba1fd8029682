#!/usr/bin/env python3
"""Stand-in for a VMware ESX host, or a vCenter holding it in a cluster, at http://127.0.0.1:<port>/sdk.

Answers the vSphere SOAP calls the vijava client makes, from a data file (default: host.json beside
this script) describing one host with its datastores, networks, physical NICs, performance samples
and virtual machines:
  RetrieveServiceContent, Login (user and password of the file, else InvalidLogin), Logout,
  RetrieveProperties (object specs followed through their traversal specs, properties of the
  objects found), QueryPerfProviderSummary, QueryAvailablePerfMetric and QueryPerf (the last
  maxSample samples of the requested counters).
Without --vcenter it is a standalone ESX host (datacenter ha-datacenter, a ComputeResource);
with --vcenter the same host sits in the cluster and datacenter named in the file's "vcenter" part.

    vsphere.py <port> [--vcenter] [data.json]
"""
import json
import os
import re
import sys
import uuid
import xml.etree.ElementTree as ET
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

XSI = "http://www.w3.org/2001/XMLSchema-instance"
SUBTYPES = {"ManagedEntity": {"Folder", "Datacenter", "ComputeResource", "ClusterComputeResource", "ResourcePool",
                              "HostSystem", "VirtualMachine", "Datastore", "Network"},
            "ComputeResource": {"ClusterComputeResource"}}


class Ref:
    def __init__(self, type_, id_):
        self.type, self.id = type_, id_


class Obj:
    def __init__(self, type_, **fields):
        self.type, self.fields = type_, fields


class Enum:
    def __init__(self, type_, value):
        self.type, self.value = type_, value


class Time(str):
    pass


def is_a(type_, wanted):
    return type_ == wanted or type_ in SUBTYPES.get(wanted, ())


class Inventory:
    """The managed objects built from the data file: id -> (type, {property: value})."""

    def __init__(self, data, vcenter):
        self.data, self.mos = data, {}
        host, vc = data["host"], data["vcenter"]
        product = data["product"]
        self.about = Obj("AboutInfo", apiType="VirtualCenter" if vcenter else "HostAgent",
                         **{k: v for k, v in (vc if vcenter else product).items() if k not in ("datacenter", "cluster")})
        h, dc, cr, pool = Ref("HostSystem", "host-10"), Ref("Datacenter", "datacenter-2"), \
            Ref("ClusterComputeResource" if vcenter else "ComputeResource", "domain-c7" if vcenter else "domain-s7"), \
            Ref("ResourcePool", "resgroup-8")
        folders = {n: Ref("Folder", i) for n, i in (("root", "group-d1"), ("vm", "group-v3"), ("host", "group-h4"),
                                                     ("datastore", "group-s5"), ("network", "group-n6"))}
        stores = [Ref("Datastore", "datastore-%d" % (11 + i)) for i in range(len(host["datastores"]))]
        nets = [Ref("Network", "network-%d" % (15 + i)) for i in range(len(host["networks"]))]
        vms = [Ref("VirtualMachine", "vm-%d" % (21 + i)) for i in range(len(data["vms"]))]
        status = lambda s: Enum("ManagedEntityStatus", s)
        self.add(folders["root"], name="Datacenters", childEntity=[dc], overallStatus=status("green"))
        self.add(dc, name=vc["datacenter"] if vcenter else "ha-datacenter", hostFolder=folders["host"],
                 vmFolder=folders["vm"], datastoreFolder=folders["datastore"], networkFolder=folders["network"],
                 datastore=stores, network=nets, overallStatus=status("green"), parent=folders["root"])
        self.add(folders["vm"], name="vm", childEntity=vms, parent=dc, overallStatus=status("green"))
        self.add(folders["host"], name="host", childEntity=[cr], parent=dc, overallStatus=status("green"))
        self.add(folders["datastore"], name="datastore", childEntity=stores, parent=dc, overallStatus=status("green"))
        self.add(folders["network"], name="network", childEntity=nets, parent=dc, overallStatus=status("green"))
        cores, threads = host["numCpuCores"], host["numCpuThreads"]
        summary = dict(totalCpu=host["cpuMhz"] * cores, totalMemory=host["memorySize"], numCpuCores=cores,
                       numCpuThreads=threads, effectiveCpu=host["cpuMhz"] * cores, effectiveMemory=host["memorySize"] // 1048576,
                       numHosts=1, numEffectiveHosts=1, overallStatus=status(host["overallStatus"]))
        if vcenter:
            summary.update(currentFailoverLevel=0, numVmotions=0)
        self.add(cr, name=vc["cluster"] if vcenter else host["name"], host=[h], resourcePool=pool, datastore=stores,
                 network=nets, summary=Obj("ClusterComputeResourceSummary" if vcenter else "ComputeResourceSummary", **summary),
                 overallStatus=status(host["overallStatus"]), parent=folders["host"])
        self.add(pool, name="Resources", resourcePool=[], vm=vms, parent=cr, overallStatus=status("green"))
        host_product = Obj("AboutInfo", apiType="HostAgent", **product)
        self.add(h, name=host["name"], parent=cr, vm=vms, datastore=stores, network=nets,
                 overallStatus=status(host["overallStatus"]),
                 summary=Obj("HostListSummary", host=h,
                             hardware=Obj("HostHardwareSummary", vendor=host["vendor"], model=host["model"], uuid=host["uuid"],
                                          memorySize=host["memorySize"], cpuModel=host["cpuModel"], cpuMhz=host["cpuMhz"],
                                          numCpuPkgs=host["numCpuPkgs"], numCpuCores=cores, numCpuThreads=threads,
                                          numNics=len(host["nics"]), numHBAs=1),
                             config=Obj("HostConfigSummary", name=host["name"], port=443, product=host_product, vmotionEnabled=False),
                             overallStatus=status(host["overallStatus"]), rebootRequired=False),
                 config=Obj("HostConfigInfo", host=h, product=host_product),
                 configManager=Obj("HostConfigManager", networkSystem=Ref("HostNetworkSystem", "networkSystem-10")))
        self.add(Ref("HostNetworkSystem", "networkSystem-10"), networkInfo=Obj("HostNetworkInfo", pnic=[
            Obj("PhysicalNic", key="key-vim.host.PhysicalNic-" + n["device"], device=n["device"], pci="0000:01:00.%d" % i,
                spec=Obj("PhysicalNicSpec", ip=Obj("HostIpConfig", dhcp=False, ipAddress=n["ipAddress"], subnetMask=n["subnetMask"])),
                wakeOnLanSupported=False, mac=n["mac"]) for i, n in enumerate(host["nics"])]))
        vm_data = data["vms"]
        for ref, d in zip(stores, host["datastores"]):
            users = [v for v, vd in zip(vms, vm_data) if vd["datastore"] == d["name"]]
            self.add(ref, name=d["name"], overallStatus=status("green"), vm=users,
                     summary=Obj("DatastoreSummary", datastore=ref, name=d["name"], url=d["url"], capacity=d["capacity"],
                                 freeSpace=d["freeSpace"], accessible=True, type=d["type"]),
                     info=Obj("VmfsDatastoreInfo" if d["type"] == "VMFS" else "NasDatastoreInfo", name=d["name"], url=d["url"],
                              freeSpace=d["freeSpace"], maxFileSize=2199023255552),
                     host=[Obj("DatastoreHostMount", key=h, mountInfo=Obj("HostMountInfo", path=d["url"][5:], accessMode="readWrite",
                                                                          mounted=True, accessible=True))])
        for ref, name in zip(nets, host["networks"]):
            users = [v for v, vd in zip(vms, vm_data) if vd["network"] == name]
            self.add(ref, name=name, overallStatus=status("green"), host=[h], vm=users,
                     summary=Obj("NetworkSummary", network=ref, name=name, accessible=True))
        for ref, v in zip(vms, vm_data):
            on = v["powerState"] == "poweredOn"
            store = "[%s] %s/" % (v["datastore"], v["name"])
            runtime = dict(host=h, connectionState=Enum("VirtualMachineConnectionState", "connected"),
                           powerState=Enum("VirtualMachinePowerState", v["powerState"]), toolsInstallerMounted=False,
                           numMksConnections=0)
            if on:
                runtime["bootTime"] = Time(v["bootTime"])
            guest = dict(guestId=v["guestId"], guestFullName=v["guestFullName"])
            if on:
                guest.update(hostName=v["hostName"], ipAddress=v["ipAddress"])
            self.add(ref, name=v["name"], parent=folders["vm"], overallStatus=status(v["overallStatus"]),
                     runtime=Obj("VirtualMachineRuntimeInfo", **runtime),
                     summary=Obj("VirtualMachineSummary", vm=ref, runtime=Obj("VirtualMachineRuntimeInfo", **runtime),
                                 guest=Obj("VirtualMachineGuestSummary", **guest), overallStatus=status(v["overallStatus"])),
                     config=Obj("VirtualMachineConfigInfo", name=v["name"], guestFullName=v["guestFullName"], uuid=v["uuid"],
                                template=False, guestId=v["guestId"],
                                files=Obj("VirtualMachineFileInfo", vmPathName=store + v["name"] + ".vmx", snapshotDirectory=store,
                                          suspendDirectory=store, logDirectory=store),
                                hardware=Obj("VirtualHardware", numCPU=v["numCPU"], memoryMB=v["memoryMB"],
                                             device=[self.device(4000 + i, d) for i, d in enumerate(v["devices"])])))
        self.perf = {h.id: host["perf"]}
        self.service_content = Obj("ServiceContent", rootFolder=folders["root"], propertyCollector=Ref("PropertyCollector", "propertyCollector"),
                                   about=self.about, sessionManager=Ref("SessionManager", "SessionManager"),
                                   perfManager=Ref("PerformanceManager", "PerfMgr"))

    @staticmethod
    def device(key, d):
        fields = dict(key=key, deviceInfo=Obj("Description", label=d["label"], summary=d["summary"]))
        if "connected" in d:
            fields["connectable"] = Obj("VirtualDeviceConnectInfo", startConnected=d["connected"], allowGuestControl=True,
                                        connected=d["connected"], status="ok" if d["connected"] else "untried")
        for k in ("addressType", "macAddress", "capacityInKB", "videoRamSizeInKB", "numDisplays", "enable3DSupport"):
            if k in d:
                fields[k] = d[k]
        return Obj(d["type"], **fields)

    def add(self, ref, **props):
        self.mos[ref.id] = (ref.type, props)

    def retrieve(self, spec):
        """Objects of one PropertyFilterSpec and the requested properties of each."""
        found, seen = [], set()
        named = {t.findtext("name"): t for t in spec.iter("selectSet") if t.find("path") is not None}

        def walk(mor_id, selects):
            mo_type = self.mos[mor_id][0]
            for sel in selects:
                trav = sel if sel.find("path") is not None else named.get(sel.findtext("name"))
                if trav is None or not is_a(mo_type, trav.findtext("type")):
                    continue
                value = self.mos[mor_id][1].get(trav.findtext("path"))
                for child in value if isinstance(value, list) else [value] if isinstance(value, Ref) else []:
                    if trav.findtext("skip") != "true" and child.id not in found:
                        found.append(child.id)
                    if (child.id, trav.findtext("name")) not in seen:
                        seen.add((child.id, trav.findtext("name")))
                        walk(child.id, trav.findall("selectSet"))

        for os_ in spec.findall("objectSet"):
            start = os_.findtext("obj")
            if start not in self.mos:
                continue
            if os_.findtext("skip") != "true" and start not in found:
                found.append(start)
            walk(start, os_.findall("selectSet"))
        result = []
        for mor_id in found:
            mo_type, props = self.mos[mor_id]
            names = []
            for ps in spec.findall("propSet"):
                if is_a(mo_type, ps.findtext("type")):
                    names += list(props) if ps.findtext("all") == "true" else [p.text for p in ps.findall("pathSet")]
            if any(is_a(mo_type, ps.findtext("type")) for ps in spec.findall("propSet")):
                result.append((Ref(mo_type, mor_id), [(n, props[n]) for n in names if n in props]))
        return result


def xml_value(tag, value, typed=False):
    """One element; typed adds the xsi:type an Object-typed field (DynamicProperty.val) needs."""
    if isinstance(value, list):
        if not typed:
            return "".join(xml_value(tag, v) for v in value)
        item = value[0] if value else None
        if isinstance(item, Ref) or item is None:
            inner, array = "".join(xml_value("ManagedObjectReference", v) for v in value), "ManagedObjectReference"
        elif isinstance(item, Obj):
            inner, array = "".join(xml_value(item.type, v) for v in value), item.type
        else:
            inner, array = "".join(xml_value("string", v) for v in value), "String"
        return '<%s xsi:type="ArrayOf%s">%s</%s>' % (tag, array, inner, tag)
    if isinstance(value, Ref):
        return '<%s type="%s"%s>%s</%s>' % (tag, value.type, ' xsi:type="ManagedObjectReference"' if typed else "", value.id, tag)
    if isinstance(value, Obj):
        inner = "".join(xml_value(k, v) for k, v in value.fields.items())
        return '<%s xsi:type="%s">%s</%s>' % (tag, value.type, inner, tag)
    if isinstance(value, Enum):
        return '<%s%s>%s</%s>' % (tag, ' xsi:type="%s"' % value.type if typed else "", value.value, tag)
    if isinstance(value, bool):
        text, xsd = ("true" if value else "false"), "boolean"
    elif isinstance(value, int):
        text, xsd = str(value), "long"
    elif isinstance(value, Time):
        text, xsd = str(value), "dateTime"
    else:
        text, xsd = escape(str(value)), "string"
    return '<%s%s>%s</%s>' % (tag, ' xsi:type="xsd:%s"' % xsd if typed else "", text, tag)


class VimService:
    def __init__(self, inventory):
        self.inv, self.sessions = inventory, {}

    def call(self, method, args, session):
        if method == "RetrieveServiceContent":
            return xml_value("returnval", self.inv.service_content)
        if method == "Login":
            if args.findtext("userName") != self.inv.data["username"] or args.findtext("password") != self.inv.data["password"]:
                raise Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.")
            self.sessions[session] = args.findtext("userName")
            now = Time(datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ"))
            return xml_value("returnval", Obj("UserSession", key=session, userName=self.sessions[session], fullName="",
                                              loginTime=now, lastActiveTime=now, locale="en", messageLocale="en"))
        if session not in self.sessions:
            raise Fault("NotAuthenticated", "The session is not authenticated.")
        if method == "Logout":
            del self.sessions[session]
            return ""
        if method == "RetrieveProperties":
            out = []
            for spec in args.findall("specSet"):
                for ref, props in self.inv.retrieve(spec):
                    out.append('<returnval>%s%s</returnval>' % (xml_value("obj", ref), "".join(
                        '<propSet><name>%s</name>%s</propSet>' % (n, xml_value("val", v, typed=True)) for n, v in props)))
            return "".join(out)
        if method == "QueryPerfProviderSummary":
            entity = args.find("entity")
            perf = self.inv.perf.get(entity.text)
            return xml_value("returnval", Obj("PerfProviderSummary", entity=Ref(entity.get("type"), entity.text),
                                              currentSupported=perf is not None, summarySupported=True,
                                              refreshRate=perf["refreshRate"] if perf else -1))
        if method == "QueryAvailablePerfMetric":
            perf = self.inv.perf.get(args.findtext("entity"), {"samples": {}})
            return "".join(xml_value("returnval", Obj("PerfMetricId", counterId=int(c), instance=i))
                           for c, series in perf["samples"].items() for i in series)
        if method == "QueryPerf":
            out = []
            for spec in args.findall("querySpec"):
                entity = spec.find("entity")
                perf = self.inv.perf.get(entity.text)
                if perf is None:
                    continue
                count = int(spec.findtext("maxSample") or 1)
                wanted = [(m.findtext("counterId"), m.findtext("instance") or "") for m in spec.findall("metricId")]
                series = [(c, i, perf["samples"][c][i][-count:]) for c, i in wanted
                          if i in perf["samples"].get(c, {})]
                interval = int(spec.findtext("intervalId") or perf["refreshRate"])
                now = datetime.now(timezone.utc).timestamp()
                stamps = [datetime.fromtimestamp(now - interval * k, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
                          for k in range(count - 1, -1, -1)]
                out.append(xml_value("returnval", Obj("PerfEntityMetric", entity=Ref(entity.get("type"), entity.text),
                                                      sampleInfo=[Obj("PerfSampleInfo", timestamp=Time(t), interval=interval) for t in stamps],
                                                      value=[Obj("PerfMetricIntSeries", id=Obj("PerfMetricId", counterId=int(c), instance=i),
                                                                 value=v) for c, i, v in series])))
            return "".join(out)
        raise Fault("NotSupported", "The operation %s is not supported by this stand-in." % method)


class Fault(Exception):
    def __init__(self, kind, text):
        super().__init__(text)
        self.kind, self.text = kind, text


def strip_ns(elem):
    for e in elem.iter():
        e.tag = e.tag.split("}")[-1]
        for k in list(e.attrib):
            if "}" in k:
                e.attrib[k.split("}")[-1]] = e.attrib.pop(k)
    return elem


def envelope(body):
    return ('<?xml version="1.0" encoding="UTF-8"?><soapenv:Envelope xmlns:soapenc="http://schemas.xmlsoap.org/soap/encoding/" '
            'xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:xsd="http://www.w3.org/2001/XMLSchema" '
            'xmlns:xsi="%s"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>' % (XSI, body))


class Handler(BaseHTTPRequestHandler):
    service = None

    def do_POST(self):
        if self.path.rstrip("/") != "/sdk":
            self.send_error(404)
            return
        match = re.search(r'vmware_soap_session="?([^";]+)', self.headers.get("Cookie", ""))
        session = match.group(1) if match else str(uuid.uuid4())
        request = strip_ns(ET.fromstring(self.rfile.read(int(self.headers.get("Content-Length", 0)))))
        call = list(request.find("Body"))[0]
        try:
            body = '<%sResponse xmlns="urn:vim25">%s</%sResponse>' % (call.tag, self.service.call(call.tag, call, session), call.tag)
            code = 200
        except Fault as fault:
            body = ('<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>%s</faultstring><detail>'
                    '<%sFault xmlns="urn:vim25" xsi:type="%s"></%sFault></detail></soapenv:Fault>'
                    % (escape(fault.text), fault.kind, fault.kind, fault.kind))
            code = 500
        payload = envelope(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        if not match:
            self.send_header("Set-Cookie", 'vmware_soap_session="%s"; Path=/; HttpOnly' % session)
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, fmt, *args):
        pass


def main():
    args = sys.argv[1:]
    vcenter = "--vcenter" in args
    args = [a for a in args if a != "--vcenter"]
    port = int(args[0])
    path = args[1] if len(args) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "host.json")
    with open(path) as f:
        Handler.service = VimService(Inventory(json.load(f), vcenter))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("vsphere stand-in (%s) on http://127.0.0.1:%d/sdk serving %s" % ("vCenter" if vcenter else "ESX", port, path), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Stand-in for a XenServer host's XenAPI (XML-RPC over HTTP, as the xen-api 8.1.0 SDK calls it).

Serves the objects of a data file (default: host.json beside this script): session.login_with_password
checks the user and password of the file, session.get_this_host/logout act on the session made, and for
every class of the file <class>.get_all, <class>.get_all_records, <class>.get_record and
<class>.get_<field> answer from its records. An unknown reference answers HANDLE_INVALID, as XenServer
does (e.g. a VM without guest tools has guest_metrics OpaqueRef:NULL).

    xenserver.py <port> [data.json]
"""
import json
import os
import sys
import uuid
from socketserver import ThreadingMixIn
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer


class XenAPI:
    def __init__(self, data):
        self.data = data
        self.objects = data["objects"]
        self.sessions = {}

    def fail(self, *description):
        return {"Status": "Failure", "ErrorDescription": [str(d) for d in description]}

    def ok(self, value):
        return {"Status": "Success", "Value": value}

    def _dispatch(self, method, params):
        if method == "session.login_with_password":
            user, password = params[0], params[1]
            if user != self.data["username"] or password != self.data["password"]:
                return self.fail("SESSION_AUTHENTICATION_FAILED", user, "Authentication failure")
            ref = "OpaqueRef:" + str(uuid.uuid4())
            self.sessions[ref] = next(iter(self.objects["host"]))
            return self.ok(ref)
        if not params or params[0] not in self.sessions:
            return self.fail("SESSION_INVALID", params[0] if params else "")
        session = params[0]
        if method == "session.logout":
            del self.sessions[session]
            return self.ok("")
        if method == "session.get_this_host":
            return self.ok(self.sessions[session])
        cls, _, call = method.partition(".")
        records = self.objects.get(cls)
        if records is None:
            return self.fail("MESSAGE_METHOD_UNKNOWN", method)
        if call == "get_all":
            return self.ok(list(records))
        if call == "get_all_records":
            return self.ok(records)
        if len(params) < 2 or params[1] not in records:
            return self.fail("HANDLE_INVALID", cls, params[1] if len(params) > 1 else "")
        record = records[params[1]]
        if call == "get_record":
            return self.ok(record)
        if call.startswith("get_") and call[4:] in record:
            return self.ok(record[call[4:]])
        return self.fail("MESSAGE_METHOD_UNKNOWN", method)


class Server(ThreadingMixIn, SimpleXMLRPCServer):
    daemon_threads = True


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ("/", "/RPC2")


def main():
    port = int(sys.argv[1])
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "host.json")
    with open(path) as f:
        data = json.load(f)
    server = Server(("127.0.0.1", port), requestHandler=Handler, logRequests=False, allow_none=False)
    server.register_instance(XenAPI(data))
    print("xenserver stand-in on 127.0.0.1:%d serving %s" % (port, path), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

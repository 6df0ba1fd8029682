#!/usr/bin/env python3
"""Stand-in for an Apache httpd with mod_status, on Python's http.server: /server-status gives the
HTML status page and /server-status?auto the machine-readable one, both computed from the requests
this server has really served (count, bytes sent, uptime, requests in progress); any other path gets
a small page. Optional Basic authentication and TLS.
  server_status.py <port> [--auth user:password] [--cert cert.pem --key key.pem] [--workers N]"""
import argparse, base64, ssl, threading, time
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

args = argparse.ArgumentParser()
args.add_argument("port", type=int)
args.add_argument("--auth")
args.add_argument("--cert")
args.add_argument("--key")
args.add_argument("--workers", type=int, default=10)
opts = args.parse_args()
started = time.time()
lock = threading.Lock()
stats = {"accesses": 0, "bytes": 0, "busy": 0}
VERSION = "Apache/2.4.57 (Debian)"


def uptime_text(seconds):
    parts = [(seconds // 86400, "day"), (seconds // 3600 % 24, "hour"), (seconds // 60 % 60, "minute"), (seconds % 60, "second")]
    return " ".join("%d %s%s" % (n, unit, "" if n == 1 else "s") for n, unit in parts if n)


class Handler(BaseHTTPRequestHandler):
    server_version = VERSION

    def do_GET(self):
        with lock:
            stats["busy"] += 1
            stats["accesses"] += 1
        try:
            if opts.auth and self.headers.get("Authorization") != "Basic " + base64.b64encode(opts.auth.encode()).decode():
                return self.answer(401, "text/html", "<h1>Unauthorized</h1>", {"WWW-Authenticate": 'Basic realm="status"'})
            if self.path.split("?")[0] != "/server-status":
                return self.answer(200, "text/html", "<html><body>It works!</body></html>")
            up = int(time.time() - started) or 1
            with lock:
                acc, sent, busy = stats["accesses"], stats["bytes"], stats["busy"]
            idle = max(opts.workers - busy, 0)
            if self.path.endswith("?auto"):
                body = ("ServerVersion: %s\nUptime: %d\nTotal Accesses: %d\nTotal kBytes: %d\nReqPerSec: %g\n"
                        "BytesPerSec: %g\nBytesPerReq: %g\nBusyWorkers: %d\nIdleWorkers: %d\nScoreboard: %s\n"
                        % (VERSION, up, acc, sent // 1024, acc / up, sent / up, sent / acc, busy, idle, "W" * busy + "_" * idle))
                return self.answer(200, "text/plain", body)
            body = ("<html><head><title>Apache Status</title></head><body><h1>Apache Server Status for 127.0.0.1</h1><dl>"
                    "<dt>Server Version: %s</dt>\n<dt>Server MPM: event</dt>\n</dl><hr /><dl>\n<dt>Current Time: %s</dt>\n"
                    "<dt>Restart Time: %s</dt>\n<dt>Server uptime:  %s</dt>\n<dt>Total accesses: %d - Total Traffic: %d kB</dt>\n"
                    "<dt>%d requests currently being processed, %d idle workers</dt>\n</dl></body></html>"
                    % (VERSION, formatdate(usegmt=True), formatdate(started, usegmt=True), uptime_text(up), acc, sent // 1024, busy, idle))
            self.answer(200, "text/html", body)
        finally:
            with lock:
                stats["busy"] -= 1

    def answer(self, status, ctype, body, headers={}):
        data = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers.items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)
        with lock:
            stats["bytes"] += len(data)


server = ThreadingHTTPServer(("127.0.0.1", opts.port), Handler)
if opts.cert:
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(opts.cert, opts.key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()

#!/usr/bin/env python3
"""Stand-in for a monitored web site, on Python's http.server: serves the files of a folder (default:
site/ beside this script, a page with embedded images), optionally behind Basic authentication
(--auth user:password) and TLS (--cert/--key). With --login user:password the page / is a sign-in
form (fields user and password, button loginButton) that sets a session cookie; signed in, / greets
the user ("Welcome <user>") and links to /logout.
  site.py <port> [--dir folder] [--auth user:password] [--login user:password] [--cert cert.pem --key key.pem]"""
import argparse, base64, os, secrets, ssl, urllib.parse
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

args = argparse.ArgumentParser()
args.add_argument("port", type=int)
args.add_argument("--dir", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "site"))
args.add_argument("--auth")
args.add_argument("--login")
args.add_argument("--cert")
args.add_argument("--key")
opts = args.parse_args()
sessions = {}
FORM = ('<html><body><form method="post" action="/login">User <input type="text" name="user"> '
        'Password <input type="password" name="password"> <button id="loginButton" type="submit">Sign in</button>'
        '</form></body></html>')


class Handler(SimpleHTTPRequestHandler):
    def do_GET(self):
        if opts.auth and self.headers.get("Authorization") != "Basic " + base64.b64encode(opts.auth.encode()).decode():
            self.send_response(401)
            self.send_header("WWW-Authenticate", 'Basic realm="site"')
            self.send_header("Content-Length", "0")
            return self.end_headers()
        if opts.login and self.path == "/logout":
            sessions.pop(self.session(), None)
            return self.redirect("/")
        if opts.login and self.path == "/":
            user = sessions.get(self.session())
            if user is None:
                return self.page(FORM)
            return self.page('<html><body><h1>Welcome %s</h1><img src="logo.gif"> <a id="logout" href="/logout">Sign out</a></body></html>' % user)
        super().do_GET()

    def do_POST(self):
        form = urllib.parse.parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        if opts.login and "%s:%s" % (form.get("user", [""])[0], form.get("password", [""])[0]) == opts.login:
            sid = secrets.token_hex(8)
            sessions[sid] = form["user"][0]
            return self.redirect("/", "sid=%s; Path=/" % sid)
        self.redirect("/")

    def session(self):
        for part in self.headers.get("Cookie", "").split(";"):
            if part.strip().startswith("sid="):
                return part.strip()[4:]

    def page(self, html):
        data = html.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def redirect(self, location, cookie=None):
        self.send_response(302)
        self.send_header("Location", location)
        if cookie:
            self.send_header("Set-Cookie", cookie)
        self.send_header("Content-Length", "0")
        self.end_headers()


server = ThreadingHTTPServer(("127.0.0.1", opts.port), partial(Handler, directory=opts.dir))
if opts.cert:
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(opts.cert, opts.key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()

#!/usr/bin/python3
"""Stand-in for a monitored FTP server: pyftpdlib (Debian's python3-pyftpdlib, with python3-openssl for
FTPS), one user with write access to a folder. --cert/--key turn on explicit FTPS (AUTH TLS), and with
--implicit the control connection is TLS from its first byte (implicit FTPS).
  ftp_server.py <port> <folder> <user:password> [--cert cert.pem --key key.pem [--implicit]]"""
import argparse
from pyftpdlib.authorizers import DummyAuthorizer
from pyftpdlib.handlers import FTPHandler, TLS_FTPHandler
from pyftpdlib.servers import FTPServer

args = argparse.ArgumentParser()
args.add_argument("port", type=int)
args.add_argument("folder")
args.add_argument("login")
args.add_argument("--cert")
args.add_argument("--key")
args.add_argument("--implicit", action="store_true")
opts = args.parse_args()
user, password = opts.login.split(":", 1)
authorizer = DummyAuthorizer()
authorizer.add_user(user, password, opts.folder, perm="elradfmw")
handler = FTPHandler
if opts.cert:
    class Handler(TLS_FTPHandler):
        certfile, keyfile = opts.cert, opts.key

        def handle(self):
            if opts.implicit:
                self.secure_connection(self.ssl_context)
            else:
                TLS_FTPHandler.handle(self)

        def handle_ssl_established(self):
            if opts.implicit:
                TLS_FTPHandler.handle(self)
    handler = Handler
handler.authorizer = authorizer
handler.passive_ports = range(21590, 21600)
FTPServer(("127.0.0.1", opts.port), handler).serve_forever()

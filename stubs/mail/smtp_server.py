#!/usr/bin/python3
"""Stand-in for a monitored SMTP server: aiosmtpd (Debian's python3-aiosmtpd), delivering every mail it
accepts into a Maildir (which stubs/mail/pop3 serves over POP3). AUTH LOGIN/PLAIN with one user when
--auth is given; --cert/--key offer STARTTLS, and with --ssl the connection is TLS from its first byte.
  smtp_server.py <port> <maildir> [--auth user:password] [--cert cert.pem --key key.pem [--ssl]]"""
import argparse, os, ssl, threading
from aiosmtpd.controller import Controller
from aiosmtpd.handlers import Mailbox
from aiosmtpd.smtp import AuthResult

args = argparse.ArgumentParser()
args.add_argument("port", type=int)
args.add_argument("maildir")
args.add_argument("--auth")
args.add_argument("--cert")
args.add_argument("--key")
args.add_argument("--ssl", action="store_true")
opts = args.parse_args()
os.umask(0)  # the POP3 server reads and deletes the mails as another user


def authenticate(server, session, envelope, mechanism, auth_data):
    return AuthResult(success=opts.auth == "%s:%s" % (auth_data.login.decode(), auth_data.password.decode()))


context = None
if opts.cert:
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(opts.cert, opts.key)
settings = {"hostname": "127.0.0.1", "port": opts.port, "auth_require_tls": False}
if opts.auth:
    settings["authenticator"] = authenticate
if opts.ssl:
    settings["ssl_context"] = context
elif context:
    settings["tls_context"] = context
Controller(Mailbox(opts.maildir), **settings).start()
threading.Event().wait()

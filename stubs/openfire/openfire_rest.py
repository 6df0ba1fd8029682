#!/usr/bin/env python3
"""Stand-in for an Openfire XMPP server's REST API plugin (/plugins/restapi/v1/), the calls the
XMPP user provisioning client makes through org.igniterealtime:rest-api-client: list users, create
a user, add a user to a group (the group is made when it does not exist yet, as the plugin does).
Requests need HTTP basic auth of an admin user of the data file. Users and groups are kept in the
data file (JSON: admins, users {username: {name, email, password}}, groups {name: [members]}),
which is written back after each change.

    python3 openfire_rest.py <port> <data file>      (listens on 127.0.0.1)
"""
import base64
import json
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import unquote

BASE = "/plugins/restapi/v1/"
lock = threading.Lock()


def load():
    with open(DATA) as f:
        return json.load(f)


def save(data):
    with open(DATA, "w") as f:
        json.dump(data, f, indent=2, sort_keys=True)


def text(parent, tag, value):
    if value is not None:
        ET.SubElement(parent, tag).text = value


def error(resource, message, exception):
    root = ET.Element("error")
    text(root, "ressource", resource)
    text(root, "message", message)
    text(root, "exception", exception)
    return root


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, root=None):
        body = b"" if root is None else ET.tostring(root, encoding="utf-8", xml_declaration=True)
        self.send_response(status)
        if root is not None:
            self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def authorized(self, data):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Basic "):
            return False
        user, _, password = base64.b64decode(auth[6:]).decode("utf-8").partition(":")
        return user in data["admins"] and data["users"].get(user, {}).get("password") == password

    def route(self):
        if not self.path.startswith(BASE):
            return None
        return [unquote(p) for p in self.path[len(BASE):].split("?")[0].strip("/").split("/")]

    def do_GET(self):
        with lock:
            data = load()
            parts = self.route()
            if not self.authorized(data):
                return self.answer(401)
            if parts != ["users"]:
                return self.answer(404, error(self.path, "No such resource", "NotFoundException"))
            root = ET.Element("users")
            for username in sorted(data["users"]):
                user = data["users"][username]
                entry = ET.SubElement(root, "user")
                text(entry, "username", username)
                text(entry, "name", user.get("name"))
                text(entry, "email", user.get("email"))
            self.answer(200, root)

    def do_POST(self):
        with lock:
            data = load()
            parts = self.route()
            body = self.rfile.read(int(self.headers.get("Content-Length", 0) or 0))
            if not self.authorized(data):
                return self.answer(401)
            if parts == ["users"]:
                user = ET.fromstring(body)
                username = user.findtext("username")
                if not username:
                    return self.answer(400, error("users", "Username is null or empty", "IllegalArgumentException"))
                if username in data["users"]:
                    return self.answer(409, error(username, "User already exists", "UserAlreadyExistsException"))
                data["users"][username] = {"name": user.findtext("name"), "email": user.findtext("email"),
                                           "password": user.findtext("password")}
            elif parts is not None and len(parts) == 4 and parts[0] == "users" and parts[2] == "groups":
                if parts[1] not in data["users"]:
                    return self.answer(404, error(parts[1], "Could not find user", "UserNotFoundException"))
                members = data["groups"].setdefault(parts[3], [])
                if parts[1] not in members:
                    members.append(parts[1])
            else:
                return self.answer(404, error(self.path, "No such resource", "NotFoundException"))
            save(data)
            self.answer(201)


if __name__ == "__main__":
    DATA = sys.argv[2]
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()

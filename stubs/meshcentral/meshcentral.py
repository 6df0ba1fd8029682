#!/usr/bin/env python3
"""Stands in for the MeshCentral remote desktop server's REST calls of the patch management pages:
GET /getMachineDetails/<host> and GET /getToken/<server token>/<id>, HTTP basic auth by a user of
the data file. A machine's details come from the data file; a token is the HMAC-SHA256 of the id
under the key the data file gives the server token, for the ids it lists.

    python3 meshcentral.py <port> <data file>
"""
import base64, hashlib, hmac, json, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

PORT, DATA = int(sys.argv[1]), json.load(open(sys.argv[2]))


class Mesh(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        auth = self.headers.get('Authorization', '')
        try:
            user, password = base64.b64decode(auth.split(' ', 1)[1]).decode().split(':', 1)
        except Exception:
            user, password = None, None
        if not auth.startswith('Basic ') or DATA['users'].get(user) != password:
            return self.answer(401, {'error': 'unauthorized'})
        parts = [unquote(p) for p in self.path.split('?')[0].strip('/').split('/')]
        if len(parts) == 2 and parts[0] == 'getMachineDetails':
            machine = DATA['machines'].get(parts[1].lower())
            if machine is None:
                return self.answer(404, {'error': 'unknown machine ' + parts[1]})
            return self.answer(200, dict(machine, host=parts[1], url='/?viewmode=11&gotonode=' + machine['nodeId']))
        if len(parts) == 3 and parts[0] == 'getToken':
            server = DATA['tokens'].get(parts[1])
            if server is None or parts[2] not in server['ids']:
                return self.answer(404, {'error': 'unknown token or id'})
            token = hmac.new(server['key'].encode(), parts[2].encode(), hashlib.sha256).hexdigest()
            return self.answer(200, {'id': parts[2], 'token': token})
        self.answer(404, {'error': 'no such call'})

    def log_message(self, *args):
        sys.stderr.write('meshcentral: ' + (args[0] % args[1:]) + '\n')


ThreadingHTTPServer(('127.0.0.1', PORT), Mesh).serve_forever()

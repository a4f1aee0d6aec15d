# A plain stand-in for the remote anti-spam push service, not the service itself.
# Use it as the HTTP proxy of the client's JVM: python3 stubs/dms_server.py PORT SCODE SECRET_KEY
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PATH = "/open/anti/push2dms.html"
REQUIRED_FIELDS = ["title", "content", "url", "ocode", "ptime", "sourceId", "relateId", "callback",
                   "uid", "uname", "ip", "uurl", "agent", "referer"]


def answer(query, scode, secret_key):
    if query.get("scode") != scode:
        return {"code": 1, "msg": "unknown scode"}
    for field in REQUIRED_FIELDS:
        if field not in query:
            return {"code": 2, "msg": "missing field: " + field}
    if query.get("sign") != hashlib.md5((secret_key + query["url"]).encode("utf-8")).hexdigest():
        return {"code": 3, "msg": "bad sign"}
    return {"code": 0, "msg": "accepted", "sourceId": query["sourceId"]}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != PATH:
            self.send_error(404)
            return
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = json.dumps(answer(query, self.server.scode, self.server.secret_key)).encode("utf-8")
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)


def main():
    port, scode, secret_key = int(sys.argv[1]), sys.argv[2], sys.argv[3]
    server = HTTPServer(("127.0.0.1", port), Handler)
    server.scode, server.secret_key = scode, secret_key
    print("dms stand-in listening on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

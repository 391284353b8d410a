#!/bin/sh
# Starts the stand-in code sync server on the served stand-in code (target/served), then the client
# against it. Build first (README). NAME=VALUE arguments go to the client; PORT chooses the port.
cd "$(dirname "$0")/.." || exit 1
PORT=${PORT:-8080}
java -cp target/classes:target/stub-server nc.bs.framework.codesync.server.CodeSyncServer target/served "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
until curl -s -o /dev/null "http://127.0.0.1:$PORT/"; do
	kill -0 $SERVER 2>/dev/null || exit 1
	sleep 0.2
done
java -jar target/security-1.0.jar SCHEME=http SERVER_IP=127.0.0.1 SERVER_PORT="$PORT" \
	SERVER_HOST_NAME=localhost SERVER_WORKINGDIR=/stand-in "$@"

#!/bin/bash
# Runs a command while GiftServer (the backend stand-in) is up, e.g.: stubs/server/with-server.sh mvn -B test
# The server runs from the repo root and logs to stubs/server/run/server.log; the exit status is the command's.
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
LOG="$ROOT/stubs/server/run/server.log"
mkdir -p "$ROOT/stubs/server/run"
(cd "$ROOT" && exec java stubs/server/GiftServer.java) >"$LOG" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null; wait $PID 2>/dev/null' EXIT
for i in $(seq 120); do
  grep -q "GiftServer ready" "$LOG" && break
  if ! kill -0 $PID 2>/dev/null; then echo "GiftServer did not start:" >&2; cat "$LOG" >&2; exit 1; fi
  sleep 0.5
done
grep -q "GiftServer ready" "$LOG" || { echo "GiftServer not ready after 60 s, see $LOG" >&2; exit 1; }
"$@"

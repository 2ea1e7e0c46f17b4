#!/bin/sh
# Runs a command with the Firebase stand-in (start.js beside this file) listening on 127.0.0.1:5000,
# installing its npm packages first where they are missing; stops the stand-in afterwards.
# Usage: sh stubs/firebase/run.sh COMMAND [ARG...]
set -e
D=$(cd "$(dirname "$0")" && pwd)
[ -d "$D/node_modules" ] || (cd "$D" && npm ci --silent --no-audit --no-fund)
node "$D/start.js" 5000 > "$D/server.log" 2>&1 &
S=$!
trap 'kill $S 2>/dev/null' EXIT
i=0
until node -e "require('net').connect(5000,'127.0.0.1').on('connect',()=>process.exit(0)).on('error',()=>process.exit(1))"; do
  i=$((i+1)); [ $i -lt 100 ] || { cat "$D/server.log"; exit 1; }; sleep 0.1
done
"$@"

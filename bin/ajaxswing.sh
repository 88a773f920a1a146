#!/bin/sh
# Starts the router in Jetty: bin/ajaxswing.sh [port] [context path]; the applications are at
# http://localhost:<port><context path>/apps/<application>
cd "$(dirname "$0")/.." || exit 1
exec java @bin/jvm.args -Dajaxswing.home="$PWD" \
    -jar lib/jetty-runner.jar --port "${1:-8080}" --path "${2:-/ajaxswing}" web

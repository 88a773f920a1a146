#!/bin/sh
# Starts an agent JVM that registers with the router's JVM factory (run by JVMFactory):
# bin/clientAgent.sh <application> <registryPort> <id>; its output goes to logs/<application>_<id>.out
cd "$(dirname "$0")/.." || exit 1
mkdir -p logs
exec java @bin/jvm.args -Dajaxswing.home="$PWD" \
    com.syveza.ajaxswing.JVMProcess "$1" "$2" "$3" >> "logs/$1_$3.out" 2>&1

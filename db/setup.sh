#!/usr/bin/env bash
# Makes the database of the forensic module ready on this machine: PostgreSQL running locally,
# role and database "forensic", table frc_main. Safe to run again. Needs root.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v pg_lsclusters >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi

# Start the local cluster when it is down
read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
if [ "$status" != "online" ]; then
    pg_ctlcluster "$version" "$cluster" start
fi

as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }

if [ -z "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'forensic'")" ]; then
    as_postgres -c "CREATE ROLE forensic LOGIN PASSWORD 'forensic'"
fi
if [ -z "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'forensic'")" ]; then
    as_postgres -c "CREATE DATABASE forensic OWNER forensic"
fi

export PGPASSWORD=forensic
if [ -z "$(psql -h localhost -U forensic -d forensic -qtA -c "SELECT to_regclass('frc_main')")" ]; then
    psql -h localhost -U forensic -d forensic -v ON_ERROR_STOP=1 -q -f frc_main.sql
fi

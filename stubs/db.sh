#!/usr/bin/env bash
# Stand-in for the stores' Oracle database: a PostgreSQL cluster in stubs/pgdata on 127.0.0.1,
# with the table of the main code (src/main/sql) and the stand-in functions of stubs/tienda.sql.
# Prints the JDBC URL for the setting cadena.conexion. Safe to run again: it starts what is not
# running and reloads stubs/tienda.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
PUERTO=55432
DATOS=$PWD/stubs/pgdata
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

como_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
sql() { PGOPTIONS="-c client_min_messages=warning" psql -X -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p "$PUERTO" -U postgres "$@"; }

if [ ! -f "$DATOS/PG_VERSION" ]; then
  mkdir -p "$DATOS"
  if [ "$(id -u)" = 0 ]; then chown postgres "$DATOS"; fi
  como_postgres "$BIN/initdb" -D "$DATOS" -U postgres -A trust -E UTF8 --no-locale >/dev/null
fi
if ! como_postgres "$BIN/pg_ctl" -D "$DATOS" status >/dev/null 2>&1; then
  como_postgres "$BIN/pg_ctl" -D "$DATOS" -l "$DATOS/server.log" -w \
    -o "-h 127.0.0.1 -p $PUERTO -k $DATOS" start >/dev/null
fi
sql -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'testeador'" | grep -q 1 \
  || sql -d postgres -c "CREATE DATABASE testeador"
sql -d testeador -tAc "SELECT to_regclass('cotx_fi_transaccion_sap_t')" | grep -q . \
  || sql -d testeador -f src/main/sql/COTX_FI_TRANSACCION_SAP_T.sql
sql -d testeador -f stubs/tienda.sql
echo "jdbc:postgresql://127.0.0.1:$PUERTO/testeador?user=postgres"

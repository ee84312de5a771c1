-- Stand-in for the store database's packages that the program calls, in PostgreSQL (loaded by
-- stubs/db.sh). Each function returns a cursor from a query over the small tables below.

DROP SCHEMA IF EXISTS copq_co_utilitarios CASCADE;
DROP SCHEMA IF EXISTS copq_fi_wpuums CASCADE;
DROP TABLE IF EXISTS co_local_sap, fi_venta, fi_transaccion_leida;
CREATE SCHEMA copq_co_utilitarios;
CREATE SCHEMA copq_fi_wpuums;

CREATE TABLE co_local_sap (
  cod_local     varchar(3) PRIMARY KEY,
  cod_local_sap varchar(10),
  cod_sociedad  varchar(4)
);
INSERT INTO co_local_sap VALUES ('021', 'T021', 'PE01'), ('002', 'T002', 'PE01'), ('005', 'T005', 'PE02');

CREATE TABLE fi_venta (
  cod_empresa  varchar(3),
  cod_local    varchar(3),
  fecha        date,
  cod_caja     varchar(3),
  cod_moneda   varchar(3),
  tipo_venta   varchar(2),
  cod_articulo varchar(18),
  cantidad     numeric(10,2),
  importe      numeric(12,2)
);
INSERT INTO fi_venta VALUES
  ('001', '021', DATE '2010-01-11', '01', 'PEN', 'VT', '000000000000100234', 2, 15.80),
  ('001', '021', DATE '2010-01-11', '01', 'PEN', 'VT', '000000000000100567', 1, 4.50),
  ('001', '021', DATE '2010-01-11', '01', 'PEN', 'VT', '000000000000100234', 1, 7.90),
  ('001', '021', DATE '2010-01-11', '02', 'USD', 'VT', '000000000000200011', 1, 12.00),
  ('001', '021', DATE '2010-01-12', '01', 'PEN', 'VT', '000000000000100234', 5, 39.50),
  ('001', '002', DATE '2010-01-11', '03', 'PEN', 'VT', '000000000000100234', 4, 31.60);

-- Rows that the read procedure took from COTX_FI_TRANSACCION_SAP_T, with the local that read them.
CREATE TABLE fi_transaccion_leida (cod_local varchar(3), LIKE cotx_fi_transaccion_sap_t);

-- The local's SAP code and company.
CREATE FUNCTION copq_co_utilitarios.get_co_local_sap_array(p_local varchar) RETURNS refcursor AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT cod_local_sap, cod_sociedad FROM co_local_sap WHERE cod_local = p_local;
  RETURN c;
END $$ LANGUAGE plpgsql;

-- One header for each till, currency and sale type of the day p_fecha (dd/MM/yyyy):
-- date (yyyyMMdd), till, currency, sale type.
CREATE FUNCTION copq_fi_wpuums.get_cabecera_wpuums(p_fecha varchar) RETURNS refcursor AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT DISTINCT to_char(fecha, 'YYYYMMDD'), cod_caja, cod_moneda, tipo_venta
               FROM fi_venta WHERE fecha = to_date(p_fecha, 'DD/MM/YYYY') ORDER BY 2, 3, 4;
  RETURN c;
END $$ LANGUAGE plpgsql;

-- The sales of one header in one local, summed by article: article, quantity, amount.
CREATE FUNCTION copq_fi_wpuums.get_detalle_wpuums(p_empresa varchar, p_local varchar,
    p_desde varchar, p_hasta varchar, p_moneda varchar, p_caja varchar, p_tipo varchar)
    RETURNS refcursor AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT cod_articulo, sum(cantidad), sum(importe) FROM fi_venta
               WHERE cod_empresa = p_empresa AND cod_local = p_local
                 AND fecha BETWEEN to_date(p_desde, 'DD/MM/YYYY') AND to_date(p_hasta, 'DD/MM/YYYY')
                 AND cod_moneda = p_moneda AND cod_caja = p_caja AND tipo_venta = p_tipo
               GROUP BY cod_articulo ORDER BY cod_articulo;
  RETURN c;
END $$ LANGUAGE plpgsql;

-- Read mode: moves the rows that the file put into COTX_FI_TRANSACCION_SAP_T to
-- fi_transaccion_leida, for the local p_local.
CREATE FUNCTION copq_fi_wpuums.procesa_wpuums(p_local varchar) RETURNS void AS $$
BEGIN
  INSERT INTO fi_transaccion_leida SELECT p_local, t.* FROM cotx_fi_transaccion_sap_t t;
  DELETE FROM cotx_fi_transaccion_sap_t;
END $$ LANGUAGE plpgsql;

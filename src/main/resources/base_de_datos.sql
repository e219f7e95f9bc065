-- esquema de base_de_datos.db: sqlite3 base_de_datos.db < base_de_datos.sql
CREATE TABLE Miembros(Nombre TEXT, Apellido TEXT, Rut TEXT PRIMARY KEY, Correo TEXT, Año_ingreso INTEGER,
	Nombre_extra TEXT, Apellido_extra TEXT);
CREATE TABLE Tipo_cuota(nombre TEXT PRIMARY KEY, valor INTEGER);
CREATE TABLE Boletas(Id_boleta INTEGER PRIMARY KEY AUTOINCREMENT, Fecha INTEGER, Numero_cuotas INTEGER,
	Rut_miembro TEXT NOT NULL, Razon_especial TEXT, tipo_cuota TEXT NOT NULL);
-- las boletas de un miembro se eliminan con el
CREATE TRIGGER eliminar_boletas_miembro AFTER DELETE ON Miembros
BEGIN
	DELETE FROM Boletas WHERE Rut_miembro = OLD.Rut;
END;
-- no se elimina un tipo de cuota que usan boletas
CREATE TRIGGER tipo_cuota_en_uso BEFORE DELETE ON Tipo_cuota
WHEN EXISTS (SELECT 1 FROM Boletas WHERE tipo_cuota = OLD.nombre)
BEGIN
	SELECT RAISE(ABORT, 'tipo de cuota en uso por boletas');
END;

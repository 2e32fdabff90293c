-- The tables of the lists library; the names are the defaults of imenv.properties.
-- LISTSTBL: one next calc field per list type. The list type is the primary key, so
-- setNextCalcField's "replace into" replaces the row of that type.
CREATE TABLE IF NOT EXISTS liststbl (
    list_type INT NOT NULL PRIMARY KEY,
    calc_field INT NOT NULL
);

-- STUDYTBL: the studies that worklists select from.
CREATE TABLE IF NOT EXISTS study (
    study_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    patient_name VARCHAR(128),
    modality VARCHAR(16),
    status VARCHAR(16)
);

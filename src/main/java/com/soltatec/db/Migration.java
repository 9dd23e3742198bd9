/*
 * Defines the five tables (templates, folder services, text replacements, log and app links) with
 * a schema builder, then gives uuids to templates that lack them. DB runs it both when the file is
 * created and on every version change, with the same definitions each time. tb_service and
 * tb_replacement each belong to one tb_template row.
 */
package com.soltatec.db;

import android.database.sqlite.SQLiteDatabase;

public class Migration {
    void run(SQLiteDatabase db, boolean empty) {
        Schema schema = new Schema(db);
        schema.setDebugger(false);

        // Migrations begin...
        schema.table("tb_template", t -> {
            t.increments("template_id");
            // "0" is the placeholder that the UPDATE below looks for, so template rows with no
            // uuid are caught.
            t.text("uuid").defaultVal("0");
            t.text("name");
            t.integer("printerOpt");
            t.text("printerBth");
            t.text("printerIp");
            t.text("printerUsb");
            t.integer("isZpl");
            t.integer("dpi");
            t.real("w");
            t.real("h");
            t.integer("isGap");
            t.real("gap");
            t.integer("ditheringOpt").defaultVal("0");
            t.text("encoding").defaultVal("UTF-8");
            t.text("prefix");
            t.text("suffix");
            t.text("label_form").defaultVal("");
        });

		// random() yields a 64-bit integer, and concatenating with '' turns it into text. Only
		// rows still holding "0" change, so uuids already given are kept. This must follow the
		// tb_template definition, because the uuid column has to exist first.
		db.execSQL("UPDATE tb_template SET uuid = random() || '' WHERE uuid = '0'");

        schema.table("tb_service", t -> {
            t.increments("service_id");
            t.integer("template_id");
            t.text("path");
            t.text("lookFileExt");
            t.text("lookFileName");
            t.integer("isUnzip");
            t.text("postChangeExt");
            t.integer("postProccesingFieAction");
            t.integer("enabled");
            t.integer("isLanShare").defaultVal("0");
            // 9100 matches the default listenPort in T2bServiceInfo.
            t.integer("listenPort").defaultVal("9100");
            // Deleting a template removes its services. This only works while DB.onOpen has
            // foreign_keys on.
            t.foreign("template_id")
                    .references("template_id")
                    .on("tb_template")
                    .onDelete("CASCADE");
        });

        schema.table("tb_replacement", t -> {
            t.increments("replacement_id");
            t.integer("template_id");
            t.text("target");
            t.text("replacement");
            t.foreign("template_id")
                    .references("template_id")
                    .on("tb_template")
                    .onDelete("CASCADE");
        });

        schema.table("tb_log", t -> {
            t.increments("log_id");
            t.text("type");
            t.text("message");
            t.integer("datetime");
        });

        schema.table("tb_app", t -> {
            t.increments("app_id");
            t.text("name");
            t.text("url");
            // imageUrl and imageFile may be null, unlike the other text columns here.
            t.text("imageUrl").nullable();
            t.text("imageFile").nullable();
        });
        // Migrations end.
    }
}

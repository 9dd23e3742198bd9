/*
 * Writes the three built-in app link rows into tb_app, with ids 1, 2 and 3 set by hand rather than
 * generated. DB.init calls run after the database is opened, on every init, so these rows are
 * written through T2bApp.dao() each time the app starts the database.
 */
package com.soltatec.db;

import com.soltatec.model.T2bApp;

public class Seeder {
    void run(){
        tb_App();
    }

    void tb_App(){
        T2bApp a1 = new T2bApp();
        a1.app_id = 1;
        a1.name = "Web2 Barcode";
        a1.url = "https://web.vendor.example/";
        a1.imageUrl = "https://web.vendor.example/static/media/Logo.f1f12439.png";
        T2bApp.dao().save(a1);

        T2bApp a2 = new T2bApp();
        a2.app_id = 2;
        a2.name = "Suite Mobile POS";
        a2.url = "https://play.google.com/store/apps/details?id=com.post.movil.movilpost";
        a2.imageUrl = "https://vendor.example/suitemobilepos/img/favicon.png";
        T2bApp.dao().save(a2);

        T2bApp a3 = new T2bApp();
        a3.app_id = 3;
        a3.name = "Text2 Barcode API";
        a3.url = "https://vendor.example/text2barcode/test?port=9100";
        a3.imageUrl = "https://vendor.example/text2barcode/img/favicon.ico";
        T2bApp.dao().save(a3);
    }
}

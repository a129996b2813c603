package com.sydavo.bluradio.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydavo.bluradio.database.DatabaseAdapter;

import java.util.ArrayList;

/**
 * Debug screen: runs the SQL typed in the box and lists the rows. It opens with the table list.
 */
public class AndroidDatabaseManager extends Activity {

    private EditText query;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setText("SELECT name FROM sqlite_master WHERE type='table'");
        Button run = new Button(this);
        run.setText("Ejecutar");
        result = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(result);
        layout.addView(query);
        layout.addView(run);
        layout.addView(scrollView);
        setContentView(layout);
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runQuery();
            }
        });
        runQuery();
    }

    /**
     * getData returns [rows or null, one-row message cursor ("Success" or the error)].
     */
    private void runQuery() {
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(this);
        ArrayList<Cursor> cursors = databaseAdapter.getData(query.getText().toString());
        StringBuilder text = new StringBuilder();
        Cursor message = cursors.get(1);
        if (message.moveToFirst())
            text.append(message.getString(0)).append("\n\n");
        Cursor rows = cursors.get(0);
        if (rows != null) {
            text.append(TextUtils.join(" | ", rows.getColumnNames())).append('\n');
            do {
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    text.append(i == 0 ? "" : " | ").append(rows.getString(i));
                }
                text.append('\n');
            } while (rows.moveToNext());
            rows.close();
        }
        databaseAdapter.close();
        result.setText(text);
    }
}

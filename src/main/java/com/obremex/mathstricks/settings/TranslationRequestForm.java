/*
 * Collects a name, a language and remarks and hands them to a mail app as a prefilled message; the
 * form closes only once a mail app has opened.
 */
package com.obremex.mathstricks.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

/**
 * A short form for volunteering a translation, sent by mail.
 */
public class TranslationRequestForm extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_request);
        findViewById(R.id.send).setOnClickListener(v -> send());
    }

    private String field(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void send() {
        String body = "Name: " + field(R.id.name) + "\nLanguage: " + field(R.id.language)
                + "\nRemarks: " + field(R.id.remarks);
        // Subject and body are percent-encoded, so newlines, spaces and any & or = the user types
        // cannot break the mailto query.
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@company.example?subject="
                + Uri.encode(getString(R.string.translate_subject)) + "&body=" + Uri.encode(body)));
        try {
            startActivity(mail);
            finish();
        } catch (ActivityNotFoundException e) {
            // With no mail app, the form stays open with the typed text kept, and the user is told
            // why.
            Toast.makeText(this, R.string.no_mail_app, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * The tenant's contacts from Firestore tenants/<tenant>/contacts, loaded once through
 * ContactAdapter. Choosing one opens the dialer with its phone number.
 */
package com.ixvidex.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvidex.driver.adapters.ContactAdapter;
import com.ixvidex.driver.models.ContactModel;
import com.ixvidex.driver.utils.PrefsUtil;

public class ContactsActivity extends AbstractActivity implements
        ContactAdapter.OnContactSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        showToolbar(getString(R.string.title_activity_contacts));
        // The constructor is protected, so the adapter is made through an empty subclass.
        ContactAdapter adapter = new ContactAdapter(FirebaseFirestore.getInstance()
                .collection("tenants")
                .document(new PrefsUtil(this).getTenant())
                .collection("contacts"), this) {
        };
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        adapter.get();
    }

    @Override
    public void onContactSelected(ContactModel contactModel) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactModel.getPhone())));
    }
}

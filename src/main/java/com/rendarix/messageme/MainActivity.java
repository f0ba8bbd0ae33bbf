/*
 * Lets the user open a WhatsApp or WhatsApp Business chat by entering a country code and a phone
 * number, and keeps the last country code in shared preferences for the next launch. Each button
 * checks that its app is installed, validates both fields, saves the code and starts a view intent
 * for an api.whatsapp.com send URL limited to that app's package. The activity also listens to a
 * Firebase Realtime Database location. It mirrors child values into listItems and childValues, and
 * loads the newest child's value as an image URL through Picasso. onCreate builds the adapter,
 * seeds the list and attaches the listener before addListenerOnButton wires the buttons.
 */
package com.rendarix.messageme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the private preferences file; the country code is stored in it under "Keyname".
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Name = "nameKey";

    DatabaseReference dref;
    FirebaseDatabase firebaseDatabase;
    ArrayList<String> listItems = new ArrayList<String>();
    // Each child's key and current value, in the order the children were added.
    LinkedHashMap<String, String> childValues = new LinkedHashMap<String, String>();
    ArrayAdapter<String> adapter;
    private EditText numberText;
    private EditText codeText;
    private Button whatsappButton;
    private Button businessButton;
    int intt;
    private TextView text4;
    private ListView lv;
    private TextView newestChildText;
    private TextView text2;
    private TextView firstChildText;
    private ImageView img;
    Float fl;
    String st;

    private SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        numberText = (EditText) findViewById(R.id.editText6);
        codeText = (EditText) findViewById(R.id.editText5);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Restore the last used country code
        if (sharedpreferences.contains("Keyname")) {
            // contains was checked first, so the "0" default is never returned here; focus moves
            // to the number field because the code is already filled in.
            codeText.setText(sharedpreferences.getString("Keyname", "0"));
            numberText.requestFocus();
        } else {
            codeText.requestFocus();
        }


        lv = (ListView) findViewById(R.id.listView);
        this.newestChildText = (TextView) this.findViewById(R.id.textView5);
        this.firstChildText = (TextView) this.findViewById(R.id.textView6);
        this.img = (ImageView) this.findViewById(R.id.imageView);
        // The list and both text views start hidden, and nothing in this class shows them again,
        // so the image is the listener's only visible result.
        firstChildText.setVisibility(View.GONE);
        newestChildText.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        lv.setAdapter(adapter);
        firebaseDatabase = FirebaseDatabase.getInstance();

        // The adapter wraps listItems itself, so later adds to listItems appear only once
        // notifyDataSetChanged runs.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, listItems);
        lv.setAdapter(adapter);

        // On attach, onChildAdded fires once for each existing child under this reference and then
        // again for each child added later.
        dref = firebaseDatabase.getReferenceFromUrl("https://app-data.example/datab");

        // Keeps this location's data synced and cached locally, so the listener can be fed from
        // the cache.
        dref.keepSynced(true);
        // These two placeholders occupy positions 0 and 1, which is why the first child's value
        // lands at position 2.
        listItems.add("abc");
        listItems.add("abcd");

        dref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {


                // Child values are read as strings, and the same string is later used as the image
                // URL.
                String value = dataSnapshot.getValue(String.class);
                listItems.add(value);
                // Keyed by child key, so onChildChanged can find the old value and the removal
                // path can find the newest remaining child.
                childValues.put(dataSnapshot.getKey(), value);
                adapter.notifyDataSetChanged();
                // Seventeen "abcd" entries follow every child value, so the first child sits at
                // index 2, the second at index 20 and the third at index 38.
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");
                listItems.add("abcd");


                // listItems starts as "abc", "abcd" and every later add appends, so position 2
                // holds the value of the first child added.
                firstChildText.setText((String) lv.getItemAtPosition(2));
                // newestChildText holds the value of the most recently added child.
                newestChildText.setText(value);

                // Looks up the same view id again and reassigns the img field before loading into
                // it.
                MainActivity.this.img = (ImageView) findViewById(R.id.imageView);
                // The image URL is read back from newestChildText, so the image always follows the
                // most recently added child.
                Picasso.with(MainActivity.this).load(MainActivity.this.newestChildText.getText().toString()).into(img);


            }


            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                // The changed value replaces the child's old value in the list, and newestChildText
                // takes the newest child's value, which may be the one that changed.
                String value = dataSnapshot.getValue(String.class);
                // put returns the child's previous value, and indexOf finds the first list entry
                // equal to it. For example, if key k held "x" at index 2, put stores the new value
                // "y" and returns "x", and index 2 becomes "y". When two children share a value,
                // the earlier position is the one replaced.
                listItems.set(listItems.indexOf(childValues.put(dataSnapshot.getKey(), value)), value);
                firstChildText.setText((String) lv.getItemAtPosition(2));
                // The loop leaves the last value in insertion order on screen. Re-putting an
                // existing key keeps its original position in the LinkedHashMap, so a changed
                // child becomes the newest only if it already was.
                for (String newest : childValues.values()) {
                    newestChildText.setText(newest);
                }
                adapter.notifyDataSetChanged();
                MainActivity.this.img = (ImageView) findViewById(R.id.imageView);
                Picasso.with(MainActivity.this).load(MainActivity.this.newestChildText.getText().toString()).into(img);



            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {


                String value = dataSnapshot.getValue(String.class);

                // The removed value leaves the list, and newestChildText takes the newest remaining
                // child's value.
                listItems.remove(value);
                // The remove above drops only the first entry equal to the value. If no children
                // remain, the loop below never runs, and the text and image keep the removed
                // child's value.
                childValues.remove(dataSnapshot.getKey());
                for (String newest : childValues.values()) {
                    newestChildText.setText(newest);
                }
                adapter.notifyDataSetChanged();
                MainActivity.this.img = (ImageView) findViewById(R.id.imageView);
                Picasso.with(MainActivity.this).load(MainActivity.this.newestChildText.getText().toString()).into(img);
            }

            // Moves and cancellation leave the list, texts and image unchanged.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        addListenerOnButton();
    }


    /**
     * Wires both buttons to the same flow: an installed check, then validation, saving the code
     * and launching the intent. They differ only in the target package and the "not installed"
     * message.
     */
    public void addListenerOnButton() {
        numberText = (EditText) findViewById(R.id.editText6);

        whatsappButton = (Button) findViewById(R.id.button);
        businessButton = (Button) findViewById(R.id.button2);


        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The check runs before the fields are read, so with WhatsApp absent only the "not
                // installed" toast appears, whatever was typed.
                if (whatsappInstalledOrNot("com.whatsapp")) {
                    numberText = (EditText) findViewById(R.id.editText6);
                    codeText = (EditText) findViewById(R.id.editText5);


                    //Getting values from EditTexts
                    String smsNumber = numberText.getText().toString();
                    String code = codeText.getText().toString();

                    if (code.length() > 0) {

                        if (smsNumber.length() <= 5) {

                            Toast.makeText(getApplicationContext(), " Enter Mobile Number", Toast.LENGTH_LONG).show();

                        } else {

                            SharedPreferences.Editor editor = sharedpreferences.edit();

                            // commit writes synchronously, so the code is saved before the launch
                            // and is saved even if no activity resolves.
                            editor.putString("Keyname", code);
                            editor.commit();

                            //Get the package manager for the application
                            PackageManager packageManager = getPackageManager();

                            //Create a new Intent object for the specific action to be performed in our case an action that is related to the WhatsApp package.
                            Intent i = new Intent(Intent.ACTION_VIEW);

                            //Build the WhatsApp send URL for the country code and number.
                            String url = "https://api.whatsapp.com/send?phone=" + code + smsNumber;

                            //Restrict the Intent to the WhatsApp application.
                            i.setPackage("com.whatsapp");
                            //Generate the URI and add it to the Intent object.
                            i.setData(Uri.parse(url));
                            //Only start the activity if the intent can be resolved by the package manager.
                            if (i.resolveActivity(packageManager) != null) {
                                // If nothing resolves, the click ends silently with no toast.
                                startActivity(i);
                            }


                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter Country code", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp Not Installed", Toast.LENGTH_LONG).show();
                }
            }

            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that exception is the only signal used. The GET_ACTIVITIES flag affects only the
            // returned info, which is discarded.
            private boolean whatsappInstalledOrNot(String packageName) {
                PackageManager packageManager = getPackageManager();
                boolean app_installed = false;
                try {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                return app_installed;
            }


        });

        // This mirrors the WhatsApp button but targets the Business package and has its own copy
        // of the installed check.
        businessButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (whatsappInstalledOrNot("com.whatsapp.w4b")) {
                    numberText = (EditText) findViewById(R.id.editText6);
                    codeText = (EditText) findViewById(R.id.editText5);


                    //Getting values from EditTexts
                    String smsNumber = numberText.getText().toString();
                    String code = codeText.getText().toString();

                    if (code.length() > 0) {

                        if (smsNumber.length() <= 5) {

                            Toast.makeText(getApplicationContext(), " Enter Mobile Number", Toast.LENGTH_LONG).show();

                        } else {

                            SharedPreferences.Editor editor = sharedpreferences.edit();

                            editor.putString("Keyname", code);
                            editor.commit();

                            PackageManager packageManager = getPackageManager();

                            Intent i = new Intent(Intent.ACTION_VIEW);

                            // This uses the same URL form as the other button; only the package
                            // set on the intent decides which app opens it.
                            String url = "https://api.whatsapp.com/send?phone=" + code + smsNumber;

                            i.setPackage("com.whatsapp.w4b");


                            i.setData(Uri.parse(url));
                            if (i.resolveActivity(packageManager) != null) {
                                startActivity(i);
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter Country code", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp Business Not Installed", Toast.LENGTH_LONG).show();

                }
            }


            // This is the same check as the WhatsApp button's helper, kept as a separate copy
            // inside this anonymous listener.
            private boolean whatsappInstalledOrNot(String packageName) {
                PackageManager packageManager = getPackageManager();
                boolean app_installed = false;
                try {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                return app_installed;
            }


        });

    }
}

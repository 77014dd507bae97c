/*
 * Shows a ticket for the ride named by the "rideId" intent extra. onCreate sets up the toolbar and
 * then calls initInstances, which loads the ride from TaximeterLab and only calls initUI to fill
 * the amount, distance, minutes, discount and total fields once an entity is found. The loaded
 * entity stays in a field that onDestroy reads to delete that stored ride.
 */
package com.ixvidex.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvidex.driver.rooms.TaximeterEntity;
import com.ixvidex.driver.rooms.TaximeterLab;

public class TicketActivity extends AbstractActivity {

    private TextView mRideAmout;
    private TextView mRideKm, mRideMin, mRideDiscount, mRideTotalAmout;

    private String mRideId;
    private TaximeterLab mTaximeterLab;
    /**
     * Stays null when the id is missing or no ride matches, and onDestroy then deletes nothing.
     */
    private TaximeterEntity mEntity;

    private void initInstances(){
        mTaximeterLab = TaximeterLab.get(this);
        mRideId = getIntent().getStringExtra("rideId");
        // A missing or empty id ends the screen at once with an error toast.
        if(mRideId == null || mRideId.isEmpty()){
            Toast.makeText(this, getString(R.string.occurrio_error),
                    Toast.LENGTH_SHORT).show();
            finish();
        }else{
            mEntity = mTaximeterLab.getRide(mRideId);
            if(mEntity != null) {
                initUI();
            }else{
                Toast.makeText(this, getString(R.string.occurrio_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void initUI() {
        FloatingActionButton mClose = findViewById(R.id.fab);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRideAmout = findViewById(R.id.amoutText);
        mRideKm = findViewById(R.id.kmText);
        mRideMin = findViewById(R.id.minText);
        mRideDiscount = findViewById(R.id.discountText);
        mRideTotalAmout = findViewById(R.id.totalText);
        mRideAmout.setText(String.format("$%.2f", mEntity.amount));
        // The float cast keeps the division fractional, so 2500 meters shows as "2.50 km".
        mRideKm.setText(String.format("%.2f km", ((float)mEntity.meters)/1000));
        mRideMin.setText(String.format("%s min",(mEntity.seconds/60)));
        // The doubled percent sign prints a literal "%", so a discount of 10 shows as "10%".
        mRideDiscount.setText(String.format("%s%%",mEntity.discount));
        // The total comes from the entity's own helper using amount, discount and initialAmount,
        // and is printed without the dollar sign used for the amount.
        double discountedAmount = TaximeterEntity.calculateDiscountedAmount(mEntity.amount,mEntity.discount,mEntity.initialAmount);
        mRideTotalAmout.setText(String.format("%.2f",discountedAmount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initInstances();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticket is shown once; the stored ride is removed when leaving, but kept when the
        // screen is only recreated for a configuration change
        if(mEntity != null && !isChangingConfigurations()){
            mTaximeterLab.deleteRide(mEntity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate just finishes this screen.
        if (id == android.R.id.home) {
          finish();
           return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

package com.alvenor.mlwaterimg.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenor.mlwaterimg.AD.MyApp;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers every subclass until it is destroyed, so MyApp.exit() can finish it.
        MyApp.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.getInstance().removeActivity(this);
    }
}

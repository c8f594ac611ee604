package com.garrevik.videodownloaderfree.URlIntegration;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The hub's tile screen, titled by its label in the manifest; nothing yet says what it shows.
 */
public class UrlActivity extends AppCompatActivity {
}

package com.telrilix.bd

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.telrilix.bd.ui.MainActivity

/**
 * The launcher and the notifications' target: opens MainActivity and finishes.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}

/*
 * Draws a full-screen black splash with the app logo stacked above a loading image, each 200 dp.
 * The logo is a Compose Image from a drawable resource. The loading image is a classic ImageView
 * hosted through AndroidView and filled by Glide.
 */
package com.mirenia.solon

import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide

@Composable
fun SplashScreen() {
	Box(modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.Center // This centers the content both horizontally and vertically
		)
	{
		// Fills the whole Box, so this Column's black background and centred arrangement place
		// both children mid-screen, not the Box alignment.
		Column(
			modifier = Modifier
				.fillMaxSize()
				.background(Color.Black),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.CenterHorizontally
		)
		{
			Image(
				painter = painterResource(id = R.drawable.solon_just_yellow),
				contentDescription = "Solon logo",
				modifier = Modifier.size(200.dp)
			)

			// Glide loads inside update, which runs after factory has built the ImageView.
			AndroidView(factory = { context ->
				ImageView(context)
			}, modifier = Modifier.size(200.dp), update = { imageView ->
				Glide.with(imageView.context).load(R.drawable.loading).into(imageView)
			})
		}
	}
}

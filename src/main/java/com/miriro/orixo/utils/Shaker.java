/*
 * Stores a camera and precomputes a table of random signed samples for shaking it.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.graphics.Camera;

import java.util.Random;

public class Shaker {
	int sampleCount;
	float[] samples;
	Camera camera;
	//Shaking Parameters
	Random rand = new Random();
	float internalTimer = 0;

	float shakeDuration = 0;//duration the camera shakes
	float duration = 0.5f;//total shake duration
	int frequency = 100;//samples per second
	float amplitude = 15f;//amplitude of displacement
	boolean falloff = true;

	float min=.4f, max=.6f;

	public Shaker(Camera camera){
		this.camera = camera;
		// 0.5 s at 100 samples per second gives 50 samples, each with magnitude 0.4 to 0.6 and a
		// random sign.
		sampleCount = (int)(duration * frequency);
		samples = new float[sampleCount];
		for (int i = 0; i < sampleCount; i++) {
			if(rand.nextBoolean()){
				samples[i] = min + rand.nextFloat()*(max-min);
			}else{
				samples[i] = (min + rand.nextFloat()*(max-min)) * -1;
			}
		}
	}
}

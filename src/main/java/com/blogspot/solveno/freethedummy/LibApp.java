/*
 * Keeps all level scores in one string, Globales.serialScore, of 30 three-digit fields, where
 * level n occupies characters (n-1)*3 up to n*3.
 */
package com.blogspot.solveno.freethedummy;

public class LibApp {
	
	/**
	 * Returns 90 zeros, one "000" per level.
	 */
	public static String resetSerializedScore() {
		String serial = "";
		
		for (int i = 1; i <= 30; i++) {
			serial += String.format("%03d", 0);
		}
		
		return serial;
	}
	
	public static void updateSerializedScore(int level, int score){
	    String izq = Globales.serialScore.substring(0, (level-1)*3);
	    String der = Globales.serialScore.substring(level*3);
	    // Clamps the score so it still fits in three digits.
	    if (score >= 1000) score = 999;	    	    
	    Globales.serialScore = izq + String.format("%03d",score) + der;
	} 
	
	public static int getLevelScore(int level) {
		int score = 0;
		
		// A level above 30 reads as score 0; level 3, for example, reads characters 6 to 9.
		if (level <=30) { 
			score = Integer.parseInt(Globales.serialScore.substring((level-1)*3,level*3)); 
		}

		return score;
	}

}

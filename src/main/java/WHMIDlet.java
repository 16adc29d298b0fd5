/*
 * Acts as the MIDlet entry point, loading the game's images, sounds and saved settings and handing
 * itself to a GameScreen that calls back for them. On first start it reads a text index mapping
 * image names to byte offsets in one packed resource, then loads startup images from that packed
 * file and from separate PNGs, shows the screen and restores the sound on/off flag from the record
 * store. Later images come in fixed pages through loadImages, and a few standalone images come
 * lazily through reloadImage and loadBackground. The sound flag and a top-ten high-score list are
 * each kept as one UTF string in record 1 of their own record store. Scratch fields such as line,
 * parts, imageData and the streams are shared between methods, so these helpers are not reentrant.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class WHMIDlet extends MIDlet {    
    
   	public static final int SOUND_MENU = 100;
    public static final int SOUND_PLAY = 101;
    
    /**
     * Indices into sounds, in the same order as soundPaths and soundSizes, so
     * playSound(EFFECTS_CROW) plays the clip loaded from the third path.
     */
    public static final int EFFECTS_HEAD = 0;
    public static final int EFFECTS_CLOUD = 1;
    public static final int EFFECTS_CROW = 2;
    public static final int EFFECTS_CLOCK = 3;    
    
    private GameScreen screen = null;    
    private boolean started = false;
    
    /**
     * Each slot holds one fixed image: 0 to 3 and 29 are loaded in startApp, 6 to 28 by loadImages
     * pages, and 4, 25 and 30 by reloadImage; a slot stays null if its load failed.
     */
    private Image[] images = new Image[50];
    /**
     * loadBackground fills only slots 0 to 11.
     */
    private Image[] backgrounds = new Image[24];
    
    private Sound[] sounds = new Sound[4];
    public String[] soundPaths = {"/Resource/Audio/Sound/Head.wav",
    							  "/Resource/Audio/Sound/Cloud.wav",
    							  "/Resource/Audio/Sound/Crow.wav",
    							  "/Resource/Audio/Sound/Clock.wav"};    							  
    /**
     * getSound allocates and reads exactly this many bytes from the path at the same index.
     */
    private int[] soundSizes = {2740, 2016, 2832, 2990};    
    /**
     * Starts true; startApp replaces it with the stored value from loadSound.
     */
    private boolean soundEnabled = true;
    
    private RecordStore recordStore = null;    
    private Vector tokens = null;   
    private String indexPath = null;
    private String imageDir = null;
    private byte[] imageData = null;
    private String othersPath = null;
    private String[] parts = null;    
    private String line = null;
    private StringBuffer lineBuffer = null;    
    private InputStream imageStream = null;
    private InputStream indexStream = null;
    /**
     * Trimmed file name to its offset string in the packed file, filled by initializePositions and
     * read by getPosition.
     */
    private Hashtable positions = new Hashtable();    
    private String exception = null;
    
    public void startApp() { 		    	
    	
        // The guard keeps a resume after pauseApp from reloading everything and creating a second
        // screen.
        if (!started) { 		    	      	    	    	    	            
            try {                
            		imageDir = "/Resource/Image/176x208/";
            		indexPath = "/Resource/Image/176x208/Index.txt";
            		othersPath = "/Resource/Image/176x208/Others";
            	
            	// The index must be loaded before any readImage call, because getPosition reads
            	// positions; if this fails the map stays empty, every offset is -1 and the packed
            	// images come back null.
            	initializePositions(indexPath);
            }
            catch (Exception ex) {
            }
            
        	// All five loads share one try, so the first failure skips the rest of this block and
        	// leaves those slots null.
        	try {        	    		
        		images[0]= Image.createImage(imageDir + "Font.png");        	    		
        	    images[1] = readImage(othersPath, getPosition("Logo.png"));
        		images[2] = readImage(othersPath, getPosition("Site.png"));   
        		images[3] = Image.createImage(imageDir + "Splash.png");        		
        		images[29] = readImage(othersPath, getPosition("Scroller.png"));	
        	}
        	catch (Exception ex) {
        	}
        	
        	screen = new GameScreen(this);                
        	Display.getDisplay(this).setCurrent(screen);            
            
            screen.start();            	             
            
            try {            	
            	// A failure here leaves soundEnabled at its default of true.
            	setSound(loadSound());
            }
            catch (Exception ex) {
            }
        	// Set even if some loads failed, so nothing here is retried on a later startApp.
        	started = true;
        }        
    }
    
    public Sound getSound(String path, int size) {
    	try {     		
    		InputStream inputStream = getClass().getResourceAsStream(path);
    		byte[] b = new byte[size];
    		// read may return fewer bytes than asked, so n accumulates the count until the whole
    		// buffer is filled.
    		for (int n = 0; n < size; n += inputStream.read(b, n, size - n));
    		inputStream.close();
    		return new Sound(b, Sound.FORMAT_WAV);
    	}
    	catch (Exception ex) { 		    		
    	}
    	
    	// Any failure, including a missing resource, yields null, which playSound later absorbs.
    	return null;
    }
    
    public void playSound(int id) {    	    	        	 
    	// When sound is switched off nothing plays, whether or not the clip is loaded.
    	if (!getSound()) return;
    	
    	try {
    		// An unloaded (null) slot throws here and is silently ignored.
    		sounds[id].play(1);
    	}
    	catch (Exception ex) {    		
    	}
    }
    
    public String getException() {
    	return exception;
    }
    
    public void setException(String s) {
    	exception = s;
    }
    
    public int getPosition(String filename) {
    	
        try {
        	// Returns -1 when the name is not in the index or its offset is not an integer;
        	// readImage then reads no image.
        	return Integer.parseInt(((String) positions.get(filename.trim())).trim());
        }
        catch (Exception ex) {
        	return -1;
        }        
    }
    
    /**
     * Reads the index line by line; a line such as "Logo.png, 0, 1024" puts "Logo.png" to "1024"
     * into positions, and a later line with the same name replaces the earlier entry.
     */
    public void initializePositions(String indexPath) {
    	indexStream = getClass().getResourceAsStream(indexPath);    	
        
        // readLine returns null only at end of stream; a blank line is skipped below.
        line = readLine(indexStream);

        // each index line: name, ..., byte offset in the packed file
        while (line != null) {        	
        	if (line.trim().length() != 0) {
        		// A line with fewer than three fields throws here, ending the scan; the exception
        		// leaves this method and startApp's catch absorbs it.
        		parts = split(line, ",");
        		positions.put(parts[0].trim(), parts[2].trim());
        	}
        		
        	line = readLine(indexStream);
        }    
        
        try {
        	indexStream.close();
        	indexStream = null;
        	parts = null;
        }
        catch (Exception ex1) {}
    }
    
    /**
     * Each page fills its own fixed slots, and page 5 loads the sound clips instead of images; any
     * other page value loads nothing.
     */
    public void loadImages(int page) {
        // One try covers the whole page, so a failure stops the remaining loads of that page.
        try {
        	switch (page) {        		
        		case 1:
        			images[6] = readImage(othersPath, getPosition("WH1.png"));
        			images[7] = readImage(othersPath, getPosition("WH2.png"));
        			images[8] = readImage(othersPath, getPosition("WH3.png"));
        			images[9] = readImage(othersPath, getPosition("WH4.png"));
        			images[10] = readImage(othersPath, getPosition("WH5.png"));
        			images[11] = readImage(othersPath, getPosition("WH6.png"));
        			break;
        		case 2:
        			images[12] = readImage(othersPath, getPosition("WH7.png"));
        			images[13] = readImage(othersPath, getPosition("WH8.png"));
        			images[14] = readImage(othersPath, getPosition("WH9.png"));
        			images[15] = readImage(othersPath, getPosition("WH10.png"));
        			images[16] = readImage(othersPath, getPosition("Hand.png"));
        			images[17] = readImage(othersPath, getPosition("Cursor.png"));
        			break;
        		case 3:
        			images[18] = readImage(othersPath, getPosition("Snowball.png"));
        			images[19] = readImage(othersPath, getPosition("WH11.png"));
        			images[20] = readImage(othersPath, getPosition("WH12.png"));
        			images[21] = readImage(othersPath, getPosition("WH13.png"));
        			images[22] = readImage(othersPath, getPosition("WH14.png"));
        			images[23] = readImage(othersPath, getPosition("Clock.png"));
        			break;
        		case 4:        			
        			// A blank 2x2 mutable image is created for slot 24 rather than read from a
        			// file.
        			images[24] = Image.createImage(2, 2);
        			images[26] = readImage(othersPath, getPosition("Gas.png"));
        			images[27] = readImage(othersPath, getPosition("WH15.png"));
        			images[28] = readImage(othersPath, getPosition("Chance.png"));
        			break;
        		case 5: 
        			for (int i = 0; i < sounds.length; i++) {
        				sounds[i] = getSound(soundPaths[i], soundSizes[i]);
        			}
        	}
        }
        catch (Exception ex) {
        }  
        
        // Drops the scratch buffers and streams left by readImage and asks for a garbage
        // collection before the next page.
        try {
        	imageData = null;
        	imageStream = null;
        	indexStream = null;
        	System.gc();	 	
        }
        catch (Exception ex1) {}        	
    }
    
    public void reloadImage(int type) {
    	// Returns at once when the slot is filled, so repeated calls cost nothing once an image is
    	// loaded.
    	if (images[type] != null) return;
    	
    	try {
    		// Only slots 4, 25 and 30 are handled; they come from separate PNG files, not the
    		// packed file.
    		switch (type) {
    			case 4:
    				images[type] = Image.createImage(imageDir + "Menu.png");
    				break;
    			case 25:
    				images[type] = Image.createImage(imageDir + "Snow.png");
    				break;
    		   	case 30:
    		   		images[type] = Image.createImage(imageDir + "Bold.png");
    		}
    	}
    	catch (Exception ex) {    		
    	}
    }
    
    public void eraseImage(int type) {    	    
    }
    
    /**
     * Each background has its own try, so one missing file leaves only its slot null while the
     * rest still load; slots already filled are kept.
     */
    public void loadBackground() {
     	try {
    		if (backgrounds[0] == null) {
    			backgrounds[0] = Image.createImage(imageDir + "Background0.png");
    		}
    	}
    	catch(Exception ex) {}
    	
    	try {
    		if (backgrounds[1] == null) {
    			backgrounds[1] = Image.createImage(imageDir + "Background1.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[2] == null) {
    			backgrounds[2] = Image.createImage(imageDir + "Background2.png");
    		}
    	}
    	catch(Exception ex) {}    	
    	
    	try {
    		if (backgrounds[3] == null) {
    			backgrounds[3] = Image.createImage(imageDir + "Background3.png");
    		}
    	}
    	catch(Exception ex2) {}
    	    	
    	try {
    		if (backgrounds[4] == null) {
    			backgrounds[4] = Image.createImage(imageDir + "Background4.png");
    		}
    	}
    	catch(Exception ex1) {}
    	    	
    	try {
    		if (backgrounds[5] == null) {
    			backgrounds[5] = Image.createImage(imageDir + "Background5.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[6] == null) {
    			backgrounds[6] = Image.createImage(imageDir + "Background6.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[7] == null) {
    			backgrounds[7] = Image.createImage(imageDir + "Background7.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[8] == null) {
    			backgrounds[8] = Image.createImage(imageDir + "Background8.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[9] == null) {
    			backgrounds[9] = Image.createImage(imageDir + "Background9.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[10] == null) {
    			backgrounds[10] = Image.createImage(imageDir + "Background10.png");
    		}
    	}
    	catch(Exception ex) {}
    	    	
    	try {
    		if (backgrounds[11] == null) {
    			backgrounds[11] = Image.createImage(imageDir + "Background11.png");
    		}
    	}
    	catch(Exception ex) {}    	  
    }
    
    public void eraseBackground() {
    }
    
    /**
     * May return null when the slot was never loaded or its load failed.
     */
    public Image getImage(int type) {
    	return images[type];    	
    }    
    
    /**
     * Returns the array itself, so the caller sees backgrounds that load later.
     */
    public Image[] getBackground() {
    	return backgrounds;    	
    }
    
    public boolean getSound() {
    	return soundEnabled;
    }
    
    public void setSound(boolean sound) {    	    
    	soundEnabled = sound;    	
    }
    
    /**
     * Writes "Sound: true" or "Sound: false" as one UTF string; the in-memory flag is updated
     * first, so it takes effect even if saving fails.
     */
    public void saveSound(boolean sound) {
       	try {    		
        	setSound(sound);       
        	
        	recordStore = RecordStore.openRecordStore("Sound", true);
            ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
            DataOutputStream outputData = new DataOutputStream(outputByte);
            
            outputData.writeUTF("Sound: " + sound);            
            
            byte[] buffer = outputByte.toByteArray();
            
            // An empty store gets a new record, taken as id 1 by the later setRecord and getRecord
            // calls; otherwise record 1 is overwritten.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(buffer, 0, buffer.length);                
            }
            else {
                recordStore.setRecord(1, buffer, 0, buffer.length);                
            }
            
            outputData.close();
            outputByte.close();
            recordStore.closeRecordStore();
       	} catch (Exception ex) {       		
    	}    	
    }
    
    /**
     * Returns false only when the stored text ends with "true" in no case; a missing record or a
     * read error returns true, so sound is on by default.
     */
    public boolean loadSound() {
    	try {    		    		    		
        	recordStore = RecordStore.openRecordStore("Sound", true);
        	
            byte[] buffer = recordStore.getRecord(1);
            DataInputStream inputData = new DataInputStream(new ByteArrayInputStream(buffer));
            
            String sound = inputData.readUTF().trim();
            
            if (sound.toLowerCase().endsWith("true")) {
            	inputData.close();
            	recordStore.closeRecordStore();
            	return true;
            }            
            else {
            	inputData.close();
            	recordStore.closeRecordStore();
            	return false;            
            }         
    	}
    	catch (Exception ex) {    		
    		// Closes the store after a failure, with the inner catch absorbing the error if it is
    		// not open.
    		try { recordStore.closeRecordStore(); } catch (Exception ex1) {}
    	}
    	
    	return true;
    }
	
	/**
	 * Merges the new score into the stored list, which is kept in descending order, and saves at
	 * most ten "name score" pairs.
	 */
	public void saveHighScores(String name, int score) {
		String value = "";
		String[][] stored = loadHighScores();
		String highscore = null;
		String newname = null;		
		
		try {
			// An empty name becomes "Noname"; a null name throws, and the catch gives the same
			// result.
			if (name.length() == 0) { newname = "Noname"; }
			else { newname = name.replace(' ', '_'); }
		}
		catch (Exception ex) { newname = "Noname"; }
			
		try {
			if (stored == null || stored.length == 0) {
				// Entries are stored as "name score" pairs separated by single spaces, so spaces in
				// the name are stored as underscores.
				value = value + newname + " " + score + " ";	
			}			
			else
			{				
				Vector scores = new Vector(stored.length);
				Vector names = new Vector(stored.length);
				
				for (int i = 0; i < stored.length; i++) {
					names.addElement(stored[i][0]);
					scores.addElement(stored[i][1]);					
				}
				
				// The list is scanned from the top and the new entry goes before the first score
				// it equals or beats, so ties rank the newer entry higher; for example stored A
				// 50, B 30 plus 40 gives A 50, new 40, B 30.
				for (int i = 0; i < scores.size(); i++) {
					highscore = (String)scores.elementAt(i);    				
    				if (score >= Integer.parseInt(highscore.trim())) {    					
    					names.insertElementAt(newname, i);
    					scores.insertElementAt(String.valueOf(score), i);						    					
    					break;
    				}
    				else if (i == (scores.size() - 1)) {
    					names.addElement(newname);
    					scores.addElement(String.valueOf(score));
    					break;
    				}			
				}
				
				// Entries past the tenth are dropped, so the lowest score falls off a full list.
				for (int i = 0; i < (scores.size() > 10 ? 10 : scores.size()); i++) {
					value = value + names.elementAt(i) + " " + scores.elementAt(i) + " ";
				}
			}			    		        
		}
		catch (Exception ex) {
		}
		
		try {						
			recordStore = RecordStore.openRecordStore("HighScores", true);
            ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
            DataOutputStream outputData = new DataOutputStream(outputByte);
            
            // Trimming removes the trailing space left by the loop.
            outputData.writeUTF(value.trim());            
            
            byte[] buffer = outputByte.toByteArray();
            
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(buffer, 0, buffer.length);                
            }
            else {
                recordStore.setRecord(1, buffer, 0, buffer.length);                
            }
            
            outputData.close();
            outputByte.close();
            recordStore.closeRecordStore();
    	}
		catch (Exception ex) {
    	}
	}
	
	/**
	 * Returns null when the store has no record 1 or the text is empty; otherwise one row per
	 * pair, with the name in column 0 and the score text in column 1.
	 */
	public String[][] loadHighScores() {
		String[][] value = null;
		String[] parts = null;
		String trimmed = null;		
		
		try {    		    		    		
        	recordStore = RecordStore.openRecordStore("HighScores", true);
        	
            byte[] buffer = recordStore.getRecord(1);
            DataInputStream inputData = new DataInputStream(new ByteArrayInputStream(buffer));
            
            String highscores = inputData.readUTF();
            trimmed = highscores != null ? highscores.trim() : null;
            
            if (trimmed != null && trimmed.trim() != "") {
            	// split drops empty tokens, so repeated spaces do not create blank entries.
            	parts = split(trimmed, " ");            	
            	if (parts != null && parts.length != 0) {
            		// Two tokens make one row, for example "A 50 B 30" gives two rows.
            		value = new String[parts.length / 2][2];
            		for (int i = 0; i < parts.length; i += 2) {
            			value[i / 2][0] = parts[i];
            			value[i / 2][1] = parts[i + 1];            			
            		}
            	}            	
            }            
            
            inputData.close();            
            recordStore.closeRecordStore();
    	}
    	catch (Exception ex) {
    		try { recordStore.closeRecordStore(); } catch (Exception ex1) {}
    	}
    	
    	return value;
	}    

    public void pauseApp() {    	
    }
    
    /**
     * Stops the screen if startApp created it.
     */
    public void destroyApp(boolean unconditional) { 		    	
    	if (screen != null) {
    		screen.stop();
    	}
    	
    	System.gc();
    }
    
    /**
     * Reads one byte at a time, casting each to a char, until a newline or end of stream; the trim
     * also removes a trailing carriage return, and a last line without a newline is still
     * returned.
     */
    private String readLine(InputStream inputStream) {
    	try {    		 
    		lineBuffer = new StringBuffer();
    		int c = 0;
    		
    		while (((c = inputStream.read()) != -1) && (c != '\n')) {
    			lineBuffer.append((char)c);	
    		}
    		
    		if ((c == -1) && (lineBuffer.length() == 0)) {
    			lineBuffer = null;
    			return null;
    		}    		
    		else {    			
    			return lineBuffer.toString().trim();
    		}
    	}
    	catch (Exception ex) {
    		return null;
    	}
    }
    
    /**
     * Splits on every occurrence of separator and trims each piece, for example "Logo.png, 0,
     * 1024" on "," gives "Logo.png", "0" and "1024".
     */
    private String[] split(String input, String separator) {    	    	
    	if (tokens == null) {
    		tokens = new Vector();
    	}
    	else {
    		tokens.removeAllElements();
    	}
    	
    	int start = 0;
    	int end = 0;
    	
    	// A leading separator is removed so it does not yield an empty first token.
    	if (input.startsWith(separator)) {
    		input = input.substring(separator.length());
    	}
    	
    	// The loop ends once end reaches the input length, which happens when no separator remains
    	// after start.
    	while (end != input.length()) {
    		end = input.indexOf(separator, start);
    		
    		if (end < 0) end = input.length();
    		// Adjacent separators give start equal to end and add nothing, so "a,,b" yields just
    		// "a" and "b".
    		if (start != end) tokens.addElement(input.substring(start, end).trim());
    		
    		start = end + separator.length();
    	}
    	
    	String[] parts = new String[tokens.size()];
    	
    	for (int i = 0; i < parts.length; ++i) {
    		parts[i] = (String) tokens.elementAt(i);
    	}
    	
    	tokens = null;    	
    	return parts;
    }
    
    /**
     * Reads one image from the packed resource: skip to offset, read a 4-byte length, then that
     * many bytes, and decode them.
     */
    public Image readImage(String resourcePath, long offset) {
        imageData = null;

        int i = 0;
        int length = 0;        

        // A negative offset is the -1 that getPosition returns for a name it does not know.
        if (offset < 0) return null;

        try {         	
            imageStream = getClass().getResourceAsStream(resourcePath);
            imageStream.skip(offset);
      
            // 4-byte big-endian length prefix precedes the image bytes
            length |= (imageStream.read() & 0xff) << 24;
            length |= (imageStream.read() & 0xff) << 16;
            length |= (imageStream.read() & 0xff) << 8;
            length |= imageStream.read() & 0xff;
      
            imageData = new byte[length];
            
            // A single read may return fewer than length bytes, so reading goes on until the image
            // is complete or the stream ends.
            for (int n = 0; (i < length) && ((n = imageStream.read(imageData, i, length - i)) > 0);
            		i += n);
            imageStream.close();
            imageStream = null;            
            
            System.gc();	
        }
        catch (Exception ex) {        	
        	// On failure the buffer is dropped and null is returned, so the image slot stays
        	// empty.
        	imageData = null;
        	
        	ex.printStackTrace();
        	
        	System.gc();		 	    
        	return null;
        }
    	        
        // Decoding errors here are not caught in this method; the try blocks in the callers absorb
        // them.
        return Image.createImage(imageData, 0, imageData.length);        
    }
    
}

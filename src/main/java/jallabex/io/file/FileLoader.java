package jallabex.io.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

/**
 * Iterates over the lines of a file or of an in-memory string, one line per next() call.
 */
public class FileLoader implements Iterator<String>{
	private BufferedReader reader;
	private String source;
	private File file;
	
	public FileLoader(String source){
		this.source = source;
		reader = new BufferedReader(new StringReader(source));
	}
	
	public FileLoader(File file) throws FileNotFoundException{
		this.file = file;
		reader = new BufferedReader(new FileReader(file));
	}

	@Override
	public String next() {
		try {
			return reader.readLine();
		} catch (IOException e1) {
			return null;
		}
	}

	@Override
	public boolean hasNext() {
		try{
			// Looks one character ahead, as ready() stays true at the end of a string.
			reader.mark(1);
			boolean ready = reader.read() != -1;
			reader.reset();
			return ready;
		}catch (IOException e1){
			return false;
		}
	}

	/**
	 * Reopens the underlying file or string and returns its whole content, one line per "\n". The
	 * reader is closed afterwards, so next() then reports the end.
	 */
	public String returnFullFile(){
		String returnString = "";
		try {
			String curLine = "";
			reader.close();
			if(source == null)
				reader = new BufferedReader(new FileReader(file));
			else
				reader = new BufferedReader(new StringReader(source));
			// Reading also stops once ready() reports false. Every line gets "\n" appended,
			// including the last.
			while (reader.ready() && (curLine = reader.readLine()) != null)
				returnString += curLine + "\n";
			reader.close();
		} catch (IOException e) {
			return "Error Reading File!";
		}
		return returnString;
	}
	
	/**
	 * Only meaningful for loaders built from a File; the String constructor leaves file null.
	 */
	public long length(){
		return file.length();
	}
	
	@Override
	public void remove() {}

}

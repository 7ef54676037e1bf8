/*
 * Keeps string settings in a sorted map where a section is just the part of a key before a dot,
 * e.g. section audio and key volume become audio.volume. loadFile reads key = value lines from
 * filePath into a fresh map and saveFile writes them back grouped by section; parseData does the
 * same from a string, while readEncodedFile and writeEncodedFile move raw text to and from a file.
 * Typed getters parse on read and return 0 for a missing or bad value. Failing operations return 1
 * and replace errors, which getErrorText joins.
 */
package com.sydarex.cache;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConfigFile {
	
	String filePath="";  // Путь к файлу (с именем файла)
	SortedMap entries; // key-value для всех сеций
	/**
	 * Replaced only when an operation fails, so after a success it still holds the previous
	 * failure's messages.
	 */
	LinkedList errors=new LinkedList(); // Список ошибок при последней операции чтения или записи
	
	
	public ConfigFile(){
		entries=new TreeMap();
	}
	
	public ConfigFile(String aFilePath){
		filePath=aFilePath;
		entries=new TreeMap();
	}
	
	public void setFilePath(String aFilePath){
		filePath=aFilePath;
	}
	
	/**
	 * One message per line; empty when errors is empty.
	 */
	public String getErrorText(){
		Iterator iter;
		StringBuffer buf=new StringBuffer();
		iter=errors.listIterator();
		while(iter.hasNext())
			buf.append( (String)iter.next()+"\n");
		return buf.toString();
	}
	
	@Override
	public String toString(){
		StringBuffer buf=null;
		Iterator iter;
		iter=entries.keySet().iterator();
		String prevkey="";
		String key;
		buf=new StringBuffer(8192);
		while(iter.hasNext()){
			key=(String)iter.next();
			
			// A blank line precedes a key whose part before the first dot differs from the
			// previous key's: after audio.mute, audio.volume stays in the group while video.width
			// starts a new one. The first dotted key also gets one, since prevkey is empty, and a
			// dotless key never does, as indexOf gives -1 and a negative length matches.
			if(!key.regionMatches(false, 0, prevkey, 0, key.indexOf(".")) ) buf.append("\n");
			
			buf.append(key+" = "+(String)entries.get(key)+"\n");
			
			prevkey=key;
		}
		return buf.toString();
	}
	
	/**
	 * Sets filePath as a side effect, then returns the raw text, or an empty string on failure.
	 */
	String loadEncoded(String aFilePath){
		filePath=aFilePath;
		return readEncodedFile();
	}
	
	/**
	 * Replaces entries with a fresh map even when it fails, keeping every valid line. Messages
	 * number lines from 0, unlike loadFile, and keys or values over 50 characters are rejected
	 * only here. A duplicate is reported, yet its later value still replaces the earlier one,
	 * since setValue has already run.
	 */
	int parseData(String aData){
		int i=0;
		int eqPos=0;
		String params[];
		LinkedList errorList=new LinkedList();
		entries=new TreeMap();
		params=aData.split("\n");
		
		String tmpKey;
		String tmpValue;
		
		for(i=0; i<params.length; i++){
			tmpKey=params[i];
			if(	(tmpKey.length()==0) || tmpKey.startsWith(";")   ) continue;
			eqPos=tmpKey.indexOf("=");
			if(eqPos==-1){
				errorList.add("Not found '=' in line "+i);
				continue;
			}
			// Splits at the first '=', so a value may contain '=' but a key cannot: a = b = c
			// gives key a and value b = c.
			tmpKey=tmpKey.substring(0, eqPos).trim(); //name
			if(tmpKey.length()==0){
				errorList.add("Key is empty in line "+i);
				continue;
				}else
					if(tmpKey.length()>50){
						errorList.add("Key is too big in line "+i);
						continue;
					}
			tmpValue=params[i].substring(++eqPos).trim(); //value
			if(tmpValue.length()==0){
				errorList.add("Value is empty in line "+i);
				continue;
				}else
					if(tmpValue.length()>50){
						errorList.add("Value is too big in line "+i);
						continue;
						}
			// добавка ключа + проверка от дублирования
			if(setValue(tmpKey, tmpValue)!=null) errorList.add("Duplicat for parameter: "+tmpKey+" in line "+i);
		}
		
		
		if(!errorList.isEmpty()){
			System.out.println("loadByData.errorlist:");
			errors=errorList;
			Iterator iter=errorList.listIterator();
			while(iter.hasNext())
				System.out.println( (String)iter.next());
			// entries still holds the lines that passed.
			return 1;
		}
		return 0;
	}
	
	/**
	 * readLine strips line terminators and the lines are appended with no separator, so the
	 * returned text has no newlines. On failure it returns an empty string and replaces errors.
	 */
	String readEncodedFile(){
		LinkedList errorlist=new LinkedList();
		BufferedReader br=null;	
		StringBuffer data=new StringBuffer(8192);
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)), 8192);
			String tmpLine;
			try {
				
				// don't need read into param object
				while((tmpLine=br.readLine())!=null){
					data.append( tmpLine );
				}
				br.close();
		
			} catch (IOException e){
				errorlist.add("IOException: "+e.getMessage());
			} finally {
				// Runs after the close inside the try as well; closing an already closed stream
				// has no effect.
				try { br.close(); } catch (IOException e) {}
			}
		
		} catch (FileNotFoundException e){
			errorlist.add("FileNotFound (or directory):"+filePath);
		}
		
		if(!errorlist.isEmpty()){
			System.out.println("loadEncoded.errorlist:");
			errors=errorlist;
			Iterator iter=errorlist.listIterator();
			while(iter.hasNext())
				System.out.println( (String)iter.next());
			return "";
		}		
		return data.toString();		
	}	
	
	int saveEncoded(String aFilePath, String aData){
		filePath=aFilePath;
		return writeEncodedFile(aData);
	}
	
	/**
	 * Truncates the file and writes aData as given, with no added line ending; returns 1 and
	 * replaces errors on failure.
	 */
	int writeEncodedFile(String aData){
		BufferedWriter bw=null;
		LinkedList errorlist=new LinkedList();
		
			try{//создание потока для записи в файл		
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,false)),8192);//файл перезаписывается(false)
				bw.write(aData);
				bw.flush();
				bw.close();
				} catch (FileNotFoundException e1){
					errorlist.add("File not found (file or directory).");
					e1.printStackTrace();
				}catch (IOException e2){
					errorlist.add("IOException: "+e2.getMessage());
					e2.printStackTrace();
				}catch (SecurityException e3){
					errorlist.add("SecurityException: "+e3.getMessage());
					e3.printStackTrace();
				} finally {
					if(bw!=null) try { bw.close(); } catch (IOException e4) {}
				}	
			
		if(!errorlist.isEmpty()){
			System.out.println("saveEncoded.errorlist:");
			errors=errorlist;
			Iterator iter=errorlist.listIterator();
			while(iter.hasNext())
				System.out.println( (String)iter.next());
			return 1;
		}
		return 0;
	}

	
	// базовые операции
	
	String getValue(String aKey){
		// Null for an absent key, which the typed getters below turn into 0.
		return (String)entries.get(aKey);
	}
	
	String getSectionValue(String aSection, String aKey){
		return getValue( aSection + "." + aKey );
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for bad text, so a missing
	 * key also logs and yields 0.
	 */
	public int getInt(String aKey){
		int res=0;
		try{ 	res=Integer.parseInt(getValue(aKey)); }
		catch(NumberFormatException e){ 
			Log.e("configparser.readInt","NumberFormatException");
		}
		return res;
	}
	
	public int getSectionInt(String aSection, String aKey){
		int res=0;
		try{ 	res=Integer.parseInt(getSectionValue(aSection, aKey)); }
		catch(NumberFormatException e){ 
			Log.e("configparser.readInt2","NumberFormatException");
		}
		return res;		
	}
	
	long getLong(String aKey){
		long res=0;
		try{ 	res=Long.parseLong(getValue(aKey)); }
		catch(NumberFormatException e){ 
			Log.e("configparser.readLong","NumberFormatException");
		}
		return res;
	}
	
	long getSectionLong(String aSection, String aKey){
		long res=0;
		try{ 	res=Long.parseLong(getSectionValue(aSection, aKey)); }
		catch(NumberFormatException e){ 
			Log.e("configparser.readLong2","NumberFormatException");
		}
		return res;
	}

	/**
	 * Double.parseDouble throws NullPointerException for null rather than NumberFormatException,
	 * hence the second catch; either way the result is 0.
	 */
	double getSectionDouble(String aSection, String aKey){
		double res=0;
		try{ 	res=Double.parseDouble(getSectionValue(aSection, aKey)); }
		catch(NumberFormatException | NullPointerException e){ 
			Log.e("configparser.readDouble","NumberFormatException");
		}
		return res;
	}
	
	/**
	 * Setters return the previous value, or null if the key was new.
	 */
	public String setInt(String aKey, int aValue){
		return setValue(aKey, String.valueOf(aValue) );
	}
	
	public String setSectionInt(String aSection, String aKey, int aValue){
		return setValue(aSection+"."+aKey, String.valueOf(aValue) );
	}
	
	String setLong(String aKey, long aValue){
		return setValue(aKey, String.valueOf(aValue) );
	}
	
	String setSectionLong(String aSection, String aKey, long aValue){
		return setValue(aSection+"."+aKey, String.valueOf(aValue) );
	}
	
	String setSectionDouble(String aSection, String aKey, double aValue){
		return setValue(aSection+"."+aKey, String.valueOf(aValue) );
	}

	String setSectionValue(String aSection, String aKey, String aValue){
		return setValue( aSection + "." + aKey, aValue );
	}
	
	/**
	 * parseData and loadFile detect duplicates by this non-null return.
	 */
	String setValue(String aKey, String aValue){
		return (String)entries.put(aKey, aValue);
	}	
	
	/**
	 * A missing or non-numeric value counts as 0, e.g. addLong on an absent score with 5 stores
	 * "5"; the old text is returned.
	 */
	String addLong(String aKey, long aValue){
		long res=0;
		res=getLong(aKey) + aValue;
		return setValue(aKey, String.valueOf(res) );
	}
	
	/**
	 * A missing value counts as 0, so the stored product is 0; overflow wraps as in any long
	 * multiplication.
	 */
	String multiplyLong(String aKey, long aValue){
		long res=0;
		res=getLong(aKey);
		res=res*aValue;
		return setValue(aKey, String.valueOf(res) );
	}
	
/**
 * 	записывает в entries пару ключ-значение aKey = aValue,
 * если для данного ключа ещё нет значения.
 * @param aKey имя ключа
 * @param aValue значение
 */
	public void setIfAbsent(String aKey, String aValue){
		// A key stored with a null value also counts as absent.
		if( getValue(aKey) == null)
			setValue(aKey, aValue);
	}
	
/**
 * 	Проверят: 
 * левый файл ConfigFile должен содержать все ключи, начинающиеся с/\
 * и такие же, как данный ConfigFile /\
 * @param f  второй файл(данные берутся из него)
 * @param aPrefix  префикс
 * @return true, если все удовлетворяют условиям, иначее false.
 */
	
	public boolean isPrefixEqual(ConfigFile f, String aPrefix){
		Iterator iter;
		String key, value;
		
		iter=entries.keySet().iterator();
		
		// Only this object's keys are checked, so extra prefixed keys in f do not change the
		// result; a key missing from f gives null and fails equals. An empty prefix compares every
		// key.
		while(iter.hasNext()){
			key=(String)iter.next();
			if(!key.startsWith(aPrefix)) continue;  //фильтры
			value=(String)entries.get(key);
			if(!value.equals(f.entries.get(key)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Overwrites matching keys in f and adds missing ones; keys of f absent here stay. An empty
	 * prefix copies everything.
	 */
	public void copyPrefixTo(ConfigFile f, String aPrefix){
		Iterator iter;
		String key, value;
		iter=entries.keySet().iterator();
		while(iter.hasNext()){
			key=(String)iter.next();
			if(!key.startsWith(aPrefix)) continue;  //фильтры			
			value=(String)entries.get(key);
			f.setValue(key, value);
		}
		
	}
	
	//ini
	
	int loadFromFile(String aFilePath){
		// Sets filePath, then loads.
		filePath=aFilePath;
		return loadFile();
	}
	
	/**
	 * Discards the current entries before opening the file, so a missing file leaves the map
	 * empty. Messages number lines from 1, and unlike parseData there is no length limit. An empty
	 * map is itself an error, so a file holding only comments returns 1.
	 */
	int loadFile(){
		LinkedList errorlist=new LinkedList();
		BufferedReader br = null;
		entries=new TreeMap();
		
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)), 8192);
				int lineno=0;
				String tmpLine;
				String tmpKey;
				String tmpValue;
				int eqPos=0;
				//пока в файле есть строки
				try {
					while ((tmpLine=br.readLine()) != null)   {
		
						lineno++;
						//проверки на пустые строки и комментарии
						if(	(tmpLine.length()==0) || tmpLine.startsWith(";")   ) continue;
						
						eqPos=tmpLine.indexOf("=");
						if(eqPos==-1){
							errorlist.add("Not found '=' in line "+(lineno));
							continue;
						}
						
						tmpKey=tmpLine.substring(0, eqPos).trim(); //name
						if(tmpKey.length()==0){
							errorlist.add("Key is empty in line "+(lineno));
							continue;
							}
						tmpValue=tmpLine.substring(++eqPos).trim(); //data
						if(tmpValue.length()==0){
							errorlist.add("Value is empty in line "+(lineno));
							continue;
							}
						// добавка ключа + проверка от дублирования
						if(setValue(tmpKey, tmpValue)!=null)errorlist.add("Duplicat for parameter: "+tmpKey+" in line "+(lineno));

					}// while
					br.close(); 	
		            
				} catch (IOException e){	
					errorlist.add("IOException: "+e.getMessage());
				} finally {
					try { br.close(); } catch (IOException e) {}
				}
		
				//проверка на пустоту
				if(entries.isEmpty()){					
					errorlist.add("No parameters(mb file is empty): "+filePath);
				}
			} catch (FileNotFoundException e){
				errorlist.add("FileNotFound (or directory):"+filePath);
			}
				
		if(!errorlist.isEmpty()){
			errors=errorlist;
			Iterator iter=errorlist.listIterator();
			while(iter.hasNext())
				System.out.println( (String)iter.next());
			return 1;
		}
		return 0;
	}	
	
	
	int saveToFile(String aFilePath){
		// Sets filePath, then saves.
		filePath=aFilePath;
		return saveFile();
	}
	
	/**
	 * Truncates the file and writes each entry as key = value in key order with the same section
	 * gaps as toString; loadFile trims around '=' and skips blank lines, so the output reads back
	 * as long as no key contains '='.
	 */
	int saveFile(){
		LinkedList errorlist=new LinkedList();
		BufferedWriter bw;
		
		
			try{//создание потока для записи в файл		
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,false)),8192);//файл перезаписывается(false)
									
				Iterator iter=entries.keySet().iterator();
				String prevkey="";
				String key;
				
				try{			
					while(iter.hasNext()){
					
						key = (String)iter.next();
						
						if(!key.regionMatches(false, 0, prevkey, 0, key.indexOf(".")) ) bw.write("\n");
								
						bw.write(key+" = "+(String)entries.get(key)+"\n");
						prevkey=key;
					}
					bw.flush();
					bw.close();
					} catch (IOException e2){
						errorlist.add("IOException: "+e2.getMessage());
						e2.printStackTrace();
					} finally {
						try { bw.close(); } catch (IOException e3) {}
					}
			} catch (FileNotFoundException e1){
				errorlist.add("File not found (file or directory).");
				e1.printStackTrace();
			}catch (IOException e2){
				// до сюда не дойдёт...
			}catch (SecurityException e3){
				errorlist.add("SecurityException: "+e3.getMessage());
				e3.printStackTrace();
			}		

		
		if(!errorlist.isEmpty()){
			errors=errorlist;
			Iterator iter=errorlist.listIterator();
			while(iter.hasNext())
				System.out.println( (String)iter.next());
			return 1;
		}
		
		return 0;
	}	
	
	/**
	 * Loads settings.ini relative to the working directory and prints it grouped as toString does;
	 * load errors are printed by loadFile and otherwise ignored.
	 */
	public static void main(String args[]){

		ConfigFile q=new ConfigFile();

		q.setFilePath("settings.ini");
		q.loadFile();
		
		Iterator iter=q.entries.keySet().iterator();
							
		String key;
		String prevkey="";
		while(iter.hasNext()){
		
			key = (String)iter.next();
			
			if(!key.regionMatches(false, 0, prevkey, 0, key.indexOf(".")) ) System.out.println();
			
					
			System.out.println(key+" = "+(String)q.entries.get(key));
			prevkey=key;
		}
		
	}

	
	/**
	 * Leaves both fields null: entries returns only through loadFile or parseData, which build a
	 * new map, and errors only when a later operation fails; anything reading them before that
	 * throws NullPointerException.
	 */
	public void reset(){
		if(entries!=null) entries.clear();
		if(errors!=null) errors.clear();
		entries=null;
		errors=null;
	}
	
}

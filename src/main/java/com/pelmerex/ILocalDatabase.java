package com.pelmerex;

import java.util.Map;

public interface ILocalDatabase {

	  
  public void saveData(String key, String value);
  
  public String readData(String key);
  
  public void deleteData(String key);
  
  public Map<String, ?> getAll();
  
}

/*
 * Vector of arbitrary objects with lookups that return null instead of throwing: by position, or
 * by the element's runtime class name compared without regard to case.
 */
package jcc.loglib.utility;

import java.util.Vector;

public class VData extends Vector
{
	private static final long serialVersionUID = 1L;

	/**
   * 编码
   * @return String
   */
  public String encode()
  {
     return "";
  }


/**
 * Returns the first non-null element from index onward whose class name equals objectName, either
 * fully qualified or as its last segment. Example: for a java.util.Date element and "date",
 * "JAVA.UTIL.DATE" differs from "DATE" but getLastWord gives "DATE". Otherwise null.
 */
public Object getObjectByObjectName(String objectName, int index)
   {
      int indexOfFound = 0;
      int baseOfIndex = 0;
      String baseOfFound = "";
      String targetOfFound = "";

      Object targetOFObject = null;

      if(index < 0) index = 0;

      int tCount = size();
      try
      {
          for(int i = index; i < tCount; i++)
          {
              if(get(i) == null) continue;
              
              String className1 = get(i).getClass().getName().toUpperCase();
              String className2 = objectName.toUpperCase();

              if(className1.equals(className2))
              {
                  return get(i);
              }
              else
              {
                  if(getLastWord(className1, ".").equals(className2))
                  {
                      return get(i);
                  }
              }
          }
      }
      catch(Exception ex)
      {
        targetOFObject = null;
      }

      return targetOFObject;
   }


   public VData()
   {

   }


   /**
    * Returns the text after the last base, e.g. "JAVA.UTIL.DATE" with "." finds 4 then 9 and
    * returns "DATE". A match at position 0 ends the search, so ".X.Y" is returned whole.
    */
   public String getLastWord(String words, String base)
   {
      int index = -1;
      int lastIndex = -1;

      try
      {
        do
        {
          index = words.indexOf(base, ++index);
          if(index > 0)
          {
             lastIndex = index;
          }
          else
          {
             break;
          }
        }while(true);
      }
      catch(Exception ex)
      {
         return "";
      }

      if(lastIndex > 0)
      {
         return words.substring(++lastIndex, words.length());
      }
      else
      {
         return words;
      }
   }
   /**
    * Negative indexes read element 0; out-of-range ones give null.
    */
   public Object getObject(int index)
   {
        Object targetOfObject = null;

        if(index < 0) index = 0;

        try
        {
           targetOfObject = get(index);
        }
         catch(Exception ex)
        {
          targetOfObject = null;
        }

        return targetOfObject;
   }

}

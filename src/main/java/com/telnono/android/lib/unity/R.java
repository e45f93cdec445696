package com.telnono.android.lib.unity;

/**
 * Wrapper class for the resources in this library.
 */
public final class R {
  
  private R() {
    // Utility class; should not be instantiated.
  }
  
  public static final class string {
    public static final int facebook_app_id = 2131886283;
  
    private string() {}
  }
  
  public static final class xml {
    public static final int network_security_config = 2132082691;
    
    private xml() {}
  }
}

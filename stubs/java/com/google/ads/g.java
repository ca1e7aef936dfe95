// Stand-in for Google's old AdMob ad config as this app's build names it; not Google's code.
package com.google.ads;

public class g {
}

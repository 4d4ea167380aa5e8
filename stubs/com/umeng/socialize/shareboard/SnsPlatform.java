/* Stand-in for the Umeng share SDK's board entry: handed to the board listener for the platform chosen
   on the share board (the app reads nothing from it). */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}

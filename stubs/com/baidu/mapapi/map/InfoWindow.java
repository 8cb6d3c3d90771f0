// Stand-in for the Baidu map SDK: a pop-up view shown over a map point.
package com.baidu.mapapi.map;

public class InfoWindow {
}

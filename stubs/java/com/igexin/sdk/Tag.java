// Stand-in for the Getui push SDK's Tag, written from the app's calls: the app only passes arrays
// of it on to PushManager.setTag.
package com.igexin.sdk;

public class Tag {
}

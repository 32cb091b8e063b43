// Stand-in for the Fyber SDK (not served by any registry): request error (never reported).
package com.fyber.requesters;

public class RequestError {}

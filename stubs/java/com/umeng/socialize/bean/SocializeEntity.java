// Stand-in for the Umeng social SDK's share entity, handed back with each post result.
package com.umeng.socialize.bean;

public class SocializeEntity {
}

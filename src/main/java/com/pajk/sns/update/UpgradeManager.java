/*
 * An empty class that declares no fields and no methods.
 */
package main.java.com.pajk.sns.update;

public class UpgradeManager
{
}

/*
 * Holds one process-wide set of SNMP settings in static fields: agent enable flag, port and
 * read/write community strings, plus host, port and community for four trap receivers. Init sets
 * the agent values and, for a 12-element array, splits it into the per-receiver fields. The
 * accessors read or replace single values, and setTrapInfo only swaps the stored array without
 * re-splitting it into receiver fields.
 */
package jcc.loglib;

public class SnmpInfo {

    private static boolean agent_v1_flag=false, agent_v3_flag=false;
    private static boolean trap_v1_flag=false, trap_v3_flag=false;
    /**
     * Agent and receiver defaults apply until Init or a setter runs.
     */
    private static int agent_port=161;
    private static String agent_read="public", agent_write="public";

    private static String trap_I_host="", trap_II_host="", trap_III_host="", trap_IV_host="";
    private static String trap_I_comm="", trap_II_comm="", trap_III_comm="", trap_IV_comm="";
    private static int trap_I_port=162, trap_II_port=162, trap_III_port=162, trap_IV_port=162;

    private static String[] trap_info;

    private SnmpInfo snmp_info = null;

    public static void Init(boolean agent_v1_flag, int agent_port, String agent_read, String agent_write, String[] trap_info)
    {
        SnmpInfo.agent_v1_flag = agent_v1_flag;
        SnmpInfo.agent_port = agent_port;
        SnmpInfo.agent_read = agent_read;
        SnmpInfo.agent_write = agent_write;
        // trap_info holds host, port and community for each of four trap receivers
        if((trap_info!=null) && (trap_info.length==12))
        {
            try
            {
                SnmpInfo.trap_info = trap_info;
                trap_I_host=trap_info[0];
                // Integer.valueOf throws NumberFormatException for null or non-numeric text, which
                // the empty catch below swallows.
                trap_I_port=Integer.valueOf(trap_info[1]).intValue();
                trap_I_comm=trap_info[2];

                trap_II_host=trap_info[3];
                trap_II_port=Integer.valueOf(trap_info[4]).intValue();
                trap_II_comm=trap_info[5];

                trap_III_host=trap_info[6];
                trap_III_port=Integer.valueOf(trap_info[7]).intValue();
                trap_III_comm=trap_info[8];

                trap_IV_host=trap_info[9];
                trap_IV_port=Integer.valueOf(trap_info[10]).intValue();
                trap_IV_comm=trap_info[11];
            }
            catch(Exception e){}
        }
    }

    public static void setAgentV1Flag(boolean agent_v1_flag){SnmpInfo.agent_v1_flag=agent_v1_flag;}
    public static boolean getAgentV1Flag(){return agent_v1_flag;}

    public static void setTrapV1Flag(boolean trap_v1_flag){SnmpInfo.trap_v1_flag=trap_v1_flag;}
    public static boolean getTrapV1Flag(){return trap_v1_flag;}

    public static void setAgentPort(int agent_port){SnmpInfo.agent_port=agent_port;}
    public static int getAgentPort(){return agent_port;}

    public static void setAgentRead(String agent_read){SnmpInfo.agent_read=agent_read;}
    public static String getAgentRead(){return agent_read;}

    public static void setAgentWrite(String agent_write){SnmpInfo.agent_write=agent_write;}
    public static String getAgentWrite(){return agent_write;}

    public static void setTrapInfo(String[] trap_info){SnmpInfo.trap_info=trap_info;}
    public static String[] getTrapInfo(){return trap_info;}

}

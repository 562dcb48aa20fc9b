/*
 * Runs the slave side of a server-to-server exchange as a timer task that ticks every 100 ms. Each
 * tick either connects to the configured master (over SSL by default) or, when that fails, tries
 * other servers by priority, and starts a local substitute master once the list is exhausted.
 * After connecting, it sends a 5/81 server-info report, and the master's 209 reply denies,
 * redirects or accepts the slave. Acceptance sets bready2exchange, which opens the two-way
 * exchange. Incoming chunks are framed by processData and dispatched by processProtocol, and every
 * handled request is answered through sendAck2Master.
 */
package jcc.manager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jcc.loglib.LogInfo;

//处理与Master/SubstituteMaster的数据交换的类
public class ExchangeSlave extends TimerTask implements X509TrustManager{
    /**
     * Scheduler whose single thread runs every tick. Connecting, reading, parsing and replying all
     * happen on that thread, so a slow step delays the next tick.
     */
    Timer timer;
    /**
     * Tick interval in milliseconds, used as both the first delay and the period. The counters
     * below count ticks, so 600 ticks is nominally 60 s; a tick that blocks in a socket read
     * pushes later ticks back.
     */
    static long CHECK_PERIOD = 100;   //100ms
    /**
     * Ticks since the last 5/80 packet from the master. It advances only while the exchange is
     * ready, and once it passes 600 (about 60 s) exchangeClientRoutine restarts the link.
     */
    int connectionWaitCount = 0;
    
    /**
     * Chooses the socket type in exchangeConnect: true builds an SSL socket from an SSLContext
     * with this object as its trust manager, and false opens a plain Socket.
     */
    boolean sslFlag = true;
    /**
     * Set by exchangeConnect on success and cleared by processCloseSocket or the failover block in
     * run. It selects between the reconnect branch and the resend or timeout branches of run.
     */
    boolean  bconnect = false; //连接成功标志
    /**
     * Becomes true only after an accepting 209 reply with role 0 or 2 is fully processed. While it
     * is false, run manages connecting and queued local data is discarded instead of sent.
     */
    boolean bready2exchange = false;    //信息交换准备就绪/已经交换完成
    /**
     * Set by a 209 reply with result 1 or 2. On the same or next tick run closes the socket and
     * moves to the next server by priority.
     */
    boolean bconnectdeny = false;
    
    /**
     * Ticks spent connected while the exchange is not ready. Above 3000 (about 300 s) run abandons
     * the current server.
     */
    int timercount = 0;
    /**
     * Ticks since the last connection attempt; an attempt happens once it passes 600. Starting at
     * 300 instead of 0 makes the first attempt come about 30 s after start instead of about 60 s.
     */
    int waitingcount = 300;
    
    /**
     * Ticks since a result-4 refusal of the server-info report. Past 300 (about 30 s) run resends
     * the report.
     */
    int retryWaiting = 0;
    /**
     * Set by a 209 result of 4. It is cleared by any other 209 result and by each new connection
     * attempt, and it enables the resend branch in run.
     */
    boolean retryFlag = false;

    /**
     * Socket to the current master, or null when not connected. Its actual remote address is saved
     * into szRemoteIP right after connecting.
     */
    Socket agtsocket = null;
    /**
     * Buffered input from agtsocket. It is assigned only in exchangeConnect, so it is null only
     * before the first successful connect.
     */
    private DataInputStream agtin;
    /**
     * Raw output of agtsocket. It also serves as the lock that keeps writes and close() from
     * interleaving.
     */
    private OutputStream agtout;
    /**
     * Per-connection read chunk of 32 KB. Its bytes are copied into buffer by processData, so it
     * is reused on every tick.
     */
    private byte[] agtbuffer;
    
    /**
     * Reassembly buffer for incoming bytes. It starts at 36 KB and grows to fit when a chunk would
     * overflow it, and complete packets are always moved to offset 0 before parsing.
     */
    private byte[] buffer = new byte[36*1024];
    /**
     * Count of valid bytes at the start of buffer; anything past rlen is stale.
     */
    private int rlen = 0;
    private MainEventListener listener;
    
    private ExchangeManager exchangemanager;
    private ExchangeServerInfo localServerInfo = new ExchangeServerInfo();     //本机server info
    /**
     * Configured master record. Whenever the priority list runs out, the connection target falls
     * back to it.
     */
    private ExchangeServerInfo masterServerInfo = new ExchangeServerInfo();    //master/substitute master server info
    /**
     * Current connection target. run changes it on failover, and a role-1 209 reply changes it on
     * redirect.
     */
    private String szMasterID;
    private String szMasterIP;
    private int iMasterPort;
    /**
     * Whether this object started the local substitute master. It ensures the substitute is
     * started only once per outage, and it is cleared when a real master accepts this slave or on
     * restart.
     */
    private boolean substituteMasterRunning = false;    //本机是否已启动substitute master
    
    /**
     * Index passed to getNextMasterServer. It is incremented after each failed server and reset to
     * 0 on a successful connect or when the list is exhausted.
     */
    private int priority = 0;
    /**
     * Last candidate returned by getNextMasterServer; null means no server exists at the requested
     * index.
     */
    private ExchangeServerInfo nextMasterInfo = null;
    /**
     * Gate checked by run, exchangeConnect and exchangeClientRoutine. start and restart set it,
     * stop clears it, and init leaves it false, so no tick does anything before start.
     */
    private boolean startFlag = false;

    /**
     * Port and address of the socket actually connected, saved by exchangeConnect. In a 209 reply
     * whose role is not 1, szRemoteIP replaces the master's advertised IP.
     */
    int remoteport;         //远程的端口
String szRemoteIP;		//远程的IP地址
    //初始化
    int init(MainEventListener listener){
        // Caches the listener and the manager's local and master records, and makes the configured
        // master the first target. It neither schedules the timer nor sets startFlag, so start
        // must follow; it always returns 0.
        this.listener = listener;
        
        exchangemanager = ExchangeManager.getInstance();
        localServerInfo = exchangemanager.getLocalServerInfo();
        masterServerInfo = exchangemanager.getMasterServerInfo();
        
        szMasterID = new String(masterServerInfo.m_ID);
        szMasterIP = masterServerInfo.m_IP;
        iMasterPort = masterServerInfo.m_managerport;

        startFlag = false;
        
        DebugCenter.putDebug("----- Exchange Slave was initialized, MasterID: " + szMasterID + ", MasterIP: " + szMasterIP + ", MasterPort: " + iMasterPort, 3);

        return 0;
    }

    //启动对Master/SubstituteMaster的数据交换
    public void start(){
        // startFlag is set before scheduling so the first tick, after CHECK_PERIOD, already passes
        // the gates in run. A TimerTask can be scheduled only once, so calling start a second time
        // on this object makes Timer.schedule throw IllegalStateException, even after the old
        // timer was cancelled.
        startFlag = true;
        if( timer != null ) timer.cancel();
        timer = new Timer();
        timer.schedule(this, CHECK_PERIOD, CHECK_PERIOD);
    }

    //停止与Master/SubstituteMaster的信息交换
    public void stop(){
        // Clearing startFlag first makes a tick already in progress return at its next gate.
        // Cancelling the timer ends further ticks, and close releases the socket, calling
        // masterDisconnect if the exchange was ready.
        startFlag = false;
        
        if( timer != null ) timer.cancel();
        
        close();

        DebugCenter.putDebug("----- Exchange Slave was closed", 3);
    }
    
    public void restart(){
        // Reloads both server records, makes the configured master the target again, stops any
        // local substitute master and closes the link. The timer keeps running, so run reconnects
        // by itself about 600 disconnected ticks after the last attempt.
        startFlag = true;
        
        localServerInfo = exchangemanager.getLocalServerInfo();
        
        masterServerInfo = exchangemanager.getMasterServerInfo();
        
        szMasterID = new String(masterServerInfo.m_ID);
        szMasterIP = masterServerInfo.m_IP;
        iMasterPort = masterServerInfo.m_managerport;
        
        exchangemanager.stopSubstituteMaster();
        // The flag is reset together with the stop so that run may start a substitute again in a
        // later outage.
        substituteMasterRunning = false;
        
        close();
        
        DebugCenter.putDebug("----- Exchange Slave was restarted, MasterID: " + szMasterID + ", MasterIP: " + szMasterIP + ", MasterPort: " + iMasterPort, 3);
    }
    
    public void exit(){}
    
    /**
     * Called when the listener returns 3 for a reported server. stop cancels the timer, so this
     * slave makes no further attempts.
     */
    private void disconnect2Master(){
        stop();
    }
    
    /**
     * Each tick runs in one of two modes. Before the exchange is ready, it connects or fails over,
     * resends refused reports, services the socket and enforces the connect timeout. Once ready,
     * it only services the socket. Every exception is caught and logged, because an exception
     * escaping a TimerTask cancels its Timer and would end all future ticks.
     */
    @Override
    public void run(){
        try{
            //与Master连接并进行信息交换
            //先连接master，失败则按优先级依次尝试其他server
            if( !bready2exchange ){
                //如果master和本机都还没有运行，跳过
                if( Main.getReadyFlag() != 1 || !Main.getSlaveConnectFlag() ) return;

                // If the Main flags or startFlag fail, the tick is skipped entirely, including
                // socket servicing. The Main flags are checked only in this not-ready mode.
                if( !startFlag ) return;

                //没连接上主/次master，间隔一段时间后再尝试连接
                if( !bconnect && waitingcount++ > 600 ){
                    //先尝试连接master
                    if( exchangeConnect(szMasterIP, iMasterPort) ){
                        // The 5/81 server-info report is the first packet on a new connection, and
                        // the master's 209 reply to it decides whether this slave is accepted.
                        sendExchangeServerInfo("Send");
                        // A reachable server restarts the priority scan from the top. A leftover
                        // deny flag is cleared so that the timeout check below does not drop the
                        // fresh link.
                        priority = 0;
                        bconnectdeny = false;
                    }
                    else{
                        //按优先级找到下一个ExchangeServer
                        nextMasterInfo = exchangemanager.getNextMasterServer(priority++);
                        // Failover: priority++ passes the current index and then advances it, so
                        // successive failures ask for index 0, 1, 2 and so on. A null result means
                        // the list is exhausted: the target returns to the configured master and
                        // the scan restarts. A substitute master is also started once, unless a
                        // local master already runs.
                        if( nextMasterInfo == null ){
                            if( !substituteMasterRunning && !exchangemanager.isLocalMasterRunning()){
                                exchangemanager.startSubstituteMaster();
                                substituteMasterRunning = true;
                            }
                            szMasterIP = masterServerInfo.m_IP;
                            iMasterPort = masterServerInfo.m_managerport;
                            szMasterID = masterServerInfo.m_ID;
                            priority = 0;
                        }
                        else{
                            // The next candidate becomes the target for the following attempt,
                            // about 60 s later; no second connection is tried in this tick.
                            szMasterIP = nextMasterInfo.m_IP;
                            iMasterPort = nextMasterInfo.m_managerport;
                            szMasterID = nextMasterInfo.m_ID;
                        }
                        DebugCenter.putDebug("----- Try to connect to master/substitute master, ip= " + szMasterIP + " port= " + iMasterPort, 2);
                    }
                    
                    // Resetting the counter here spaces attempts about 600 disconnected ticks
                    // apart. Because && short-circuits, waitingcount advances only while bconnect
                    // is false, so it stays frozen at 0 while a link is up.
                    waitingcount = 0;
                    // A new attempt discards any pending resend left over from the previous
                    // connection.
                    retryFlag = false;
                }
                //信息被refuse，间隔一段时间后重发信息
                else if( bconnect && retryFlag && retryWaiting++ > 300 ){
                    // This branch runs only while connected after a result-4 refusal. retryWaiting
                    // advances only on such ticks, so resends are about 300 ticks apart, and they
                    // repeat until the master answers with another result.
                    sendExchangeServerInfo("Resend");
                    
                    retryWaiting = 0;
                }
                
                // Runs on every tick that passed the gates, including the tick that just
                // connected, so a quick 209 reply is handled at once. The read inside can block;
                // on the SSL path the 45 s socket timeout bounds it.
                exchangeClientRoutine();
                
                //连接到远端，信息交换没有完成且超过计时上限或被拒绝，则说明交换失败
                if( !bready2exchange && bconnect && (timercount++ > 10 * 300 || bconnectdeny ) ){
                    // The socket is closed directly, not through processCloseSocket, so no
                    // masterDisconnect callback is made; bconnect is cleared at the end of this
                    // block.
                    if( agtsocket != null ){
                        try{ agtsocket.close(); }catch(IOException e){ e.printStackTrace(); }
                    }
                
                    // Same failover step as the connect-failure path: the next server by priority,
                    // or the configured master plus a one-time substitute master when the list is
                    // exhausted.
                    nextMasterInfo = exchangemanager.getNextMasterServer(priority++);
                    if( nextMasterInfo == null ){
                        if( !substituteMasterRunning && !exchangemanager.isLocalMasterRunning()){
                            exchangemanager.startSubstituteMaster();
                            substituteMasterRunning = true;
                        }
                        szMasterIP = masterServerInfo.m_IP;
                        iMasterPort = masterServerInfo.m_managerport;
                        szMasterID = masterServerInfo.m_ID;
                        priority = 0;
                    }
                    else{
                        szMasterIP = nextMasterInfo.m_IP;
                        iMasterPort = nextMasterInfo.m_managerport;
                        szMasterID = nextMasterInfo.m_ID;
                    }
                    DebugCenter.putDebug("+++++ Try to connect to master/substitute master, ip= " + szMasterIP + " port= " + iMasterPort + ", timercount=" + timercount, 2);
                    // With bconnect cleared, run returns to the reconnect branch. waitingcount
                    // stayed at 0 while the link was up, so the next attempt comes about 60 s
                    // later.
                    bconnect = false;
                    timercount = 0;
                    bconnectdeny = false;
                }
            }
            else{
                // Once ready, connection management is skipped. Link loss or a missing keep-alive
                // is handled inside exchangeClientRoutine by close or restart, after which
                // bready2exchange is false and the branch above takes over again.
                exchangeClientRoutine();
            }
        }catch(Exception e){
            DebugCenter.putDebug("Exception in ExchangeSlave Running Timer ......", 2);
            e.printStackTrace();
        }
    }

    //连接到master/SubstituteMaster
    private boolean exchangeConnect(String ip, int port){
        // Returns false without touching state while stopped. It also refuses a target that is
        // this very server: a local address with this node's own manager port. Another server on
        // the same host with a different port is allowed.
        if( !startFlag) return false;
        
        //同一主机上的另一个server(端口不同)不是本机
        if( NetworkManager.getInstance().isLocalHost(ip) && port == localServerInfo.m_managerport ){
            DebugCenter.putDebug("----- I am a slave server, my master can not be myself.", 0);
            return false;
        }
        
        try{
            if( !sslFlag ){
                // The plain path sets no read timeout, so agtin.read can hold a tick until data
                // arrives.
                agtsocket = new Socket(ip, port);
            }
            else{
                // A fresh SSLContext is built for each attempt with this object as its only trust
                // manager. The handshake is forced before any stream is opened, so a handshake
                // failure ends up in the catch below rather than during the first read.
                TrustManager[] tm = new TrustManager[]{this};
                //获取实例
                SSLContext sc = SSLContext.getInstance("SSL");
                //初始化
                sc.init(null, tm, null);
                //取得SSLSocketFactory
                SSLSocketFactory sslcf = sc.getSocketFactory();
                //连接服务器端 
                agtsocket = sslcf.createSocket(ip, port);
                // Bounds each read in exchangeClientRoutine. A timeout there surfaces as an
                // IOException and closes the link, so an SSL link that stays silent for 45 s is
                // dropped.
                agtsocket.setSoTimeout(45000);
                ((SSLSocket)agtsocket).startHandshake();
            }
            // Streams and the 32 KB chunk buffer are replaced for each connection; the chunk size
            // caps how much one tick reads.
            agtin = new DataInputStream( new BufferedInputStream(agtsocket.getInputStream()) );
            agtout = agtsocket.getOutputStream();
            agtbuffer = new byte[32 * 1024];
        } catch (Exception e) {
            // Any failure, such as an unknown host, a refused connection or a handshake error,
            // leaves the slave fully disconnected, and run then moves on to the next candidate.
            System.err.println(e);
            agtsocket = null;
            bconnect = false;
            bready2exchange = false;
            return false;
        }
        
        // The address actually reached is kept for the 209 handler, which uses it in place of the
        // advertised IP when the role is not 1.
        remoteport = agtsocket.getPort();
        szRemoteIP = agtsocket.getInetAddress().getHostAddress();

        bconnect = true;

        DebugCenter.putDebug("Success to connect to Master/SubituteMaster: " + ip, 2);

        return true;
    }
    
    //发送本地待交换的数据，并读取处理master发来的数据
    //出错时关闭连接
    private void exchangeClientRoutine(){
        // Does one round trip per tick: the keep-alive check, a write of pending local data, then
        // one read that is handed to processData. Every I/O error ends in close(), which clears
        // bconnect and bready2exchange so that run reconnects.
        if( !startFlag) return;
        
        //读取的字节数
        int len;

        // Every 5/80 packet resets connectionWaitCount. After 601 ready ticks without one (about
        // 60 s; the log divides by 10 to show seconds), the whole link is restarted and this tick
        // does no I/O.
        if( bready2exchange && connectionWaitCount++ > 600 ){
            DebugCenter.putDebug("No keep alive command from Master over " + connectionWaitCount/10 + " seconds", 2);
            connectionWaitCount = 0;
            
            restart();
            
            return;
        }

        byte[] buf = null;
        // Local exchange data is fetched only once the exchange is ready. Before that, the
        // manager's queue is cleared on every tick, so data queued while not ready is dropped, not
        // sent later.
        if( bready2exchange ){
            buf = exchangemanager.getLocalExchangeData();
        }
        else{
            exchangemanager.clearLocalExchangeData();
        }

        // The write holds the agtout lock, the same lock close() takes, so a close cannot cut into
        // a write. A write failure closes the link.
        if( agtout != null && buf != null ){
            synchronized (agtout){
                try {
                    agtout.write(buf);
                    agtout.flush();
                } catch (IOException e) {
                    this.close();
                }
            }
        }
        
        try{
            if( agtin == null ) return;
              
            // read returns -1 at end of stream, and that or 0 closes the link. Up to 32 KB may
            // hold several packets or part of one, and processData carries partial data across
            // ticks.
            len = agtin.read(agtbuffer);
            if( len > 0 ) this.processData(agtbuffer, 0, len);
            else this.close();
        }
        catch(IOException e){
            this.close();
        }
        catch(Exception e){
            DebugCenter.putDebug("Exception:::::::::::::::Exchange slave read, " + e.getMessage() ,2);
            this.close();
        }
    }

    //关闭连接操作
    public void close() {
        // Does nothing before the first connection, while agtout is still null. Otherwise it waits
        // for any write holding agtout before tearing the socket down.
        if( agtout == null ) return;
        synchronized (agtout){
            processCloseSocket();
        }
    }

    //关闭数据连接
    protected synchronized void processCloseSocket(){
        // masterDisconnect is called only when a socket existed and the exchange had been ready,
        // so a link lost during the handshake phase gives no callback. The flags are always reset,
        // which sends run back to the connect branch.
        if( agtsocket != null ){
            try{ agtsocket.close(); }catch(IOException e){ e.printStackTrace(); }
            if( bready2exchange ) listener.masterDisconnect(localServerInfo.m_ID);
        }

        agtsocket = null;
        bconnect = false;
        bready2exchange = false;//不准备交换数据
    }

    //判断是否连通
    boolean isValid(){
        // Only checks that a socket object is held; it does not probe the connection.
        if( agtsocket == null ) return false;
        return true;
    }
    //从主发给次的信息，处理函数
    public void processData(byte[] buf, int pos, int len) {
        // Appends the chunk to buffer, growing the buffer to exactly the size needed, then
        // extracts every complete packet. A packet is the header flag, a 2-byte big-endian length
        // L and then L more bytes, so it spans 6 + L bytes from the start of the flag.
        if( rlen + len > buffer.length ) buffer = Arrays.copyOf(buffer, rlen + len);
        System.arraycopy(buf, pos, buffer, rlen, len);
        rlen += len;

        int headerpos = 0;
        int bodylen = 0;

        //每个完整的数据包先移到缓存起始处再处理，处理后移走
        while( rlen > 6 ) {
            // The search always starts at 0 because earlier packets have already been shifted out.
            // Example: with 20 bytes buffered and the flag at offset 2, the shift leaves 18 bytes;
            // a length field of 12 finds 18 - 6 = 12 body bytes present, so the packet is
            // processed and rlen drops to 0.
            headerpos = findHeader(0);
            if( headerpos < 0) { 
                // When no flag is found anywhere, every buffered byte is discarded.
                rlen = 0; 
                break;   
            }
            rlen -= headerpos; //去掉前面无效的数据
            System.arraycopy(buffer, headerpos, buffer, 0, rlen);
            // Six or fewer bytes from the flag means the length field or the body is incomplete,
            // so they stay for the next chunk.
            if( rlen <= 6 ) break;
            //get length of body
            bodylen = ProtocolData.ntohs(buffer, ProtocolConstants.HEADERFLAG.length)&0x0ffff;
            // Partial body: the bytes are kept and the loop waits for more data.
            if (rlen - 6 < bodylen){
                break;
            }
            //process command
            try {
                // Packets are always parsed at offset 0, so handlers can treat len + 6 as the
                // absolute end of the packet in buf.
                processProtocol(buffer, 0, bodylen);
            } finally {
                // The finally block removes the packet even when its handler throws, so the same
                // bytes are not parsed again. The exception still reaches exchangeClientRoutine,
                // which closes the link.
                rlen -= 6 + bodylen;
                System.arraycopy(buffer, 6 + bodylen, buffer, 0, rlen);
            }
        }
    }

    //查找包头的起始位置
    int findHeader(int pos) {
        // Linear scan from pos over the first rlen bytes for the header flag. It returns the
        // offset of the first match, or -1 if there is none.
        int retpos = pos;	//从起始位置查找
        while(retpos < rlen) {
            if( ManagerConstants.memcmp(buffer, retpos, ProtocolConstants.HEADERFLAG, 0, ProtocolConstants.HEADERFLAG.length) == 0) {
                return retpos;  
            }
            retpos ++;      
        }
        return -1;  // not find
    }
    //接收命令的处理函数
    //buf 要处理的数据缓存
    //headerpos 包头在缓存buf的起始位置
    //len  数据包的长度
    void processProtocol(byte[] buf, int headerpos, int len) {
        // Dispatches one packet that processData placed at buf[headerpos]. After the 6-byte
        // flag-and-length prefix come the command type and subcommand bytes, then the body. len is
        // the body length after that prefix. Only command type 5 is handled; other types get no
        // reply.
        ProtocolData dp = new ProtocolData();
        dp.headerpos = headerpos;
        dp.curpos = headerpos + 6;
        dp.buf = buf;
        dp.len = len;
        //获取命令类型和子命令类型
        int cmdtype = 0xff;
        int subcmd = 0xff;
        // Both bytes are masked with 0xff so that subcommands such as 209 compare as unsigned
        // values.
        cmdtype = buf[dp.curpos]&0xff;
        subcmd = buf[dp.curpos+1]&0xff;
        dp.cmdtype = (short) cmdtype;
        dp.subcmd = (short) subcmd;
        dp.curpos += 2;		//移到正文数据
        
        
        // Result code for acks. It stays 0 unless a handler reports failure, for which 2 is used.
        int cmdresult = 0;
        // Server IDs are fixed 8-byte fields throughout this protocol.
        byte[] id_bytes = new byte[8];
        String szID = null;
        int datalen = 0;
        String tmpID = null;
        
        int m_subcmd = 0;

        //按照具体的命令处理消息
        switch( cmdtype ) {	
            case 5://server status

                switch(subcmd) {
                    // Keep-alive: a server ID, then a 2-byte item count. The ack carries this
                    // node's ID bytes after the result byte, and the watchdog counter restarts. A
                    // non-zero count also asks the listener to rebuild the CC network with that
                    // count.
                    case 80:
                    {
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        dp.curpos += 8;//移到server id之后
                        int itemnum = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                        dp.curpos += 2;
                        
                        sendAck2Master(dp, cmdresult, localServerInfo.m_ID.getBytes());
                        
                        connectionWaitCount = 0;
                        
                        if( itemnum > 0 ){
                            DebugCenter.putDebug("Slave got master's rebuild cc network command - " + itemnum, 2);
                            listener.e2cRebuildCCNetwork(1, itemnum);
                        }
                        
                        break;
                    }
                    // Forwarded packet: after the server ID and a 2-byte length, which is skipped,
                    // comes a complete inner packet with its own 6-byte prefix.
                    // processExchangePacket handles it on behalf of that server ID, and its result
                    // becomes the ack's result byte. The ack copies the outer head because
                    // headerpos is 0.
                    case 82:
                    {
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        dp.curpos += 8;//移到server id之后
                        dp.curpos += 2;//跳过数据长度
                        
                        //处理master转发的数据包，并回复处理结果
                        sendAck2Master(dp, processExchangePacket(id_bytes, dp.buf, dp.curpos, len), null);
                        
                        break;
                    }
                    // Online-device packet, and the pattern shared by 85 to 88: dp is passed on
                    // with curpos still at the server ID, so the listener reads the ID and length
                    // itself. A non-empty packet is stored and acked with 0, or with 2 when the
                    // listener returns null. An empty one gets no ack and instead triggers this
                    // node's next report, here its active sessions as 5/85.
                    case 83:
                    {
                        
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);//保存对应的server id
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos + 8)&0x0ffff;
                        
                        if( datalen > 0 ){
                            //处理device information
                            if( listener.setOnlineDeviceInformation(dp) != null ) cmdresult = 0;
                            else cmdresult = 2;
                            
                            sendAck2Master(dp, cmdresult, null);
                        }
                        else{
                            //发送报告给master
                            collectSlaveActiveSessionInfo();
                        }
                        
                        break;
                    }
                    // An empty session packet triggers the local viewer report (5/86).
                    case 85:
                    {
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);//保存对应的server id
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos + 8)&0x0ffff;
                        
                        if( datalen > 0 ){
                            //处理session information
                            if( listener.setActiveSessionInformation(dp) != null ) cmdresult = 0;
                            else cmdresult = 2;
                            
                            sendAck2Master(dp, cmdresult, null);
                        }
                        else{
                            //发送报告给master
                            collectSlaveActiveViewerInfo();
                        }
                        
                        break;
                    }
                    // An empty viewer packet triggers the online generic-device report, which this
                    // class always sends as an empty 5/87.
                    case 86:
                    {
                        
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);//保存对应的server id
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos + 8)&0x0ffff;
                        
                        if( datalen > 0 ){
                            //处理viewer information
                            if( listener.setActiveViewerInformation(dp) != null ) cmdresult = 0;
                            else cmdresult = 2;
                            
                            sendAck2Master(dp, cmdresult, null);
                        }
                        else{
                            //发送报告给master
                            collectSlaveOnlineGDI();
                        }
                        
                        break;
                    }
                    // An empty 5/87 triggers the monitoring-list report, which is also sent only
                    // as an empty 5/88.
                    case 87:
                    {
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);//保存对应的server id
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos + 8)&0x0ffff;
                        
                        if( datalen > 0 ){
                            //处理online generic device information
                            if( listener.setOnlineGenericDevInfo(dp) != null ) cmdresult = 0;
                            else cmdresult = 2;
                            
                            sendAck2Master(dp, cmdresult, null);
                        }
                        else{
                            //发送报告给master
                            collectSlaveMonitoringGDL();
                        }
                        
                        break;
                    }
                    // An empty 5/88 triggers the locking-port report (5/90). That ends the chain,
                    // since a 5/90 from the master never triggers another report.
                    case 88:
                    {
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);//保存对应的server id
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos + 8)&0x0ffff;
                        
                        if( datalen > 0 ){
                            //处理要监控的generic device
                            if( listener.setMonitorGenericDevice(dp) != null ) cmdresult = 0;
                            else cmdresult = 2;
                            
                            sendAck2Master(dp, cmdresult, null);
                        }
                        else{
                            //发送报告给master
                            collectSlaveLockingPortList();
                        }
                        
                        break;
                    }
                    // Dongle reset: server ID (8 bytes), device MAC (6), a 2-byte length, then
                    // that many dongle-ID bytes. It is always acked with 0 after the listener
                    // call; newlines are blanked only in the log text.
                    case 89:
                    {
                        byte[] deviceMac = new byte[6];
                        byte[] dongleID = null;
                        
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);
                        
                        dp.curpos += 8;
                        
                        System.arraycopy(dp.buf, dp.curpos, deviceMac, 0, 6);
                        dp.curpos += 6;
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                        dp.curpos += 2;
                        
                        dongleID = new byte[datalen];
                        
                        System.arraycopy(dp.buf, dp.curpos, dongleID, 0, datalen);
                        dp.curpos += datalen;
                        
                        String szDongleID = new String(dongleID);
                        
                        listener.e2cResetDeviceDongleID(deviceMac, szDongleID);
                        
                        DebugCenter.putDebug("Slave got master's instruction to reset device dongle id: " + szDongleID.replace('\n', ' '), 2);
                        
                        sendAck2Master(dp, cmdresult, null);

                        break;
                    }
                    // Locking-port data is passed on and acked only when it is non-empty; an empty
                    // 5/90 gets neither an ack nor further action.
                    case 90:
                    {
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);//保存对应的server id
                        
                        datalen = ProtocolData.ntohs(dp.buf, dp.curpos + 8)&0x0ffff;
                        if( datalen > 0 ){
                            listener.setLockingPortInfo(dp);
                            sendAck2Master(dp, cmdresult, null);
                        }
                        
                        break;
                    }
                    // Subscription data about another server: a server ID, one subtype byte, then
                    // a 2-byte length and a payload. A packet naming this node itself is only
                    // acked. Every other packet is acked with 0 whatever its subtype, including
                    // unknown subtypes that are not parsed.
                    case 95:{
                        ExchangeServerInfo server = new ExchangeServerInfo();
                        
                        System.arraycopy(dp.buf, dp.curpos, server.serverid, 0, 8);
                        dp.curpos += 8;
                        server.m_ID = new String(server.serverid);
                        
                        if( server.m_ID.equals(localServerInfo.m_ID)){
                            sendAck2Master(dp, cmdresult, null);
                            break;
                        }
                        
                        //订阅类型：0-push/pull，1-设备映射，2-要监控的generic device列表，3-设备运行状态信息，4-calendar task状态变化，5-locking port status信息，6-聊天信息，7-server running IP List
                        int subtype = buf[dp.curpos++]&0x0ff;
                        
                        switch( subtype ){
                            case ManagerConstants.RTD_PP_SETTINGS:
                            {
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;
                                
                                server.m_push = buf[dp.curpos++]&0x0ff;
                                server.m_pull = buf[dp.curpos++]&0x0ff;
                                
                                break;
                            }
                            case ManagerConstants.RTD_PP_DEVNAMES:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;
                                
                                byte[] plcDeviceMap = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, plcDeviceMap, 0, datalen);
                                dp.curpos += datalen;

                                break;
                            }
                            // Each forwarding subtype copies exactly datalen bytes and hands them
                            // to the listener together with a server record that holds only the ID
                            // parsed above.
                            case ManagerConstants.RTD_GDEV_MONITOR:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;
                                
                                byte[] gdi = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, gdi, 0, datalen);
                                dp.curpos += datalen;
                                
                                listener.e2cAddMonitorGenericDevice(server, gdi, false);
                                
                                break;
                            }
                            case ManagerConstants.RTD_GDEV_REPORT:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;

                                byte[] devRunningStatus = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, devRunningStatus, 0, datalen);
                                dp.curpos += datalen;
                                
                                listener.e2cReportGenericDevice(server, devRunningStatus, false);
                                
                                break;
                            }
                            case ManagerConstants.RTD_TASK_STATUS:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;
                                
                                byte[] ctEvent = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, ctEvent, 0, datalen);
                                dp.curpos += datalen;
                                
                                listener.e2cUpdateTaskStatus(server, ctEvent, false);
                                
                                break;
                            }
                            case ManagerConstants.RTD_LOCK_UNLOCK:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;

                                byte[] unlockEvent = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, unlockEvent, 0, datalen);
                                dp.curpos += datalen;
                                
                                listener.e2cLockUnlockPortStatus(server, unlockEvent, false);
                                
                                break;
                            }
                            case ManagerConstants.RTD_CHAT_MESSAGE:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;

                                byte[] chatMessage = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, chatMessage, 0, datalen);
                                dp.curpos += datalen;
                                
                                listener.e2cChatMessageExchange(server, chatMessage, false);
                                
                                break;
                            }
                            case ManagerConstants.RTD_SERVER_IPLIST:{
                                datalen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                dp.curpos += 2;

                                byte[] serverRunningIP = new byte[datalen];
                                System.arraycopy(buf, dp.curpos, serverRunningIP, 0, datalen);
                                dp.curpos += datalen;
                                
                                listener.e2cUpdateServerRunningIPList(server, serverRunningIP, false);
                                
                                break;
                            }
                        }
                        
                        sendAck2Master(dp, cmdresult, null);
                        
                        break;
                    }
                    // Server status update. The record is looked up among online servers, then
                    // among known servers, and created only if neither has it, so fields not
                    // parsed below keep their values. After the ID comes a status byte and, for
                    // status 1, the full server description.
                    case 84:
                    {
                        ExchangeServerInfo onlineServer = null;
                        
                        System.arraycopy(dp.buf, dp.curpos, id_bytes, 0, 8);
                        szID = new String(id_bytes);
                        
                        onlineServer = exchangemanager.getOnlineExchangeServer(szID);
                        if( onlineServer == null ){
                            onlineServer = exchangemanager.getExchangeServer(szID);
                            if ( onlineServer == null ){
                                onlineServer = new ExchangeServerInfo();
                            }
                        }
                        
                        System.arraycopy(dp.buf, dp.curpos, onlineServer.serverid, 0, 8);
                        dp.curpos += 8;
                        onlineServer.m_ID = new String(onlineServer.serverid);
                        
                        onlineServer.serverstatus = dp.buf[dp.curpos++]&0x0ff;
                        tmpID = onlineServer.m_ID;
                        
                        // Updates about other servers are applied and acked. An update naming this
                        // node is never acked; with status 3 it makes the node promote itself to
                        // master.
                        if( !tmpID.equals(localServerInfo.m_ID) ){
                            switch( onlineServer.serverstatus ){
                                // The 4-byte IPv4 field is stored only when the existing record
                                // already has role 1, but the cursor skips it either way. The role
                                // itself is recomputed from the priority after the switch, so this
                                // check sees the previous role.
                                case 1:
                                {
                                    //角色为1时，更新server对应的IPv4地址
                                    if( onlineServer.m_ServerRole == 1 ){
                                        System.arraycopy(dp.buf, dp.curpos, onlineServer.serverip_v4, 0, 4);
                                        onlineServer.m_IPv4 =MyUtils.getIPString(onlineServer.serverip_v4);
                                    }
                                    dp.curpos += 4;
                                    onlineServer.m_priority = dp.buf[dp.curpos++]&0xff;
                                    onlineServer.m_managerport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                    dp.curpos += 2;
                                    onlineServer.m_httpsport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                    dp.curpos += 2;
                                    onlineServer.m_proxyport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                    dp.curpos += 2;
                                    onlineServer.m_deviceport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                    dp.curpos += 2;
                                    
                                    // Name, description and address each use a 2-byte length. The
                                    // cursor always moves past the prefix, and past the data only
                                    // when getLNData returned bytes, null being treated as empty.
                                    // Example: length 3 followed by abc advances the cursor by 5.
                                    try{
                                        //说明name不为空，获得name的内容
                                        byte[] name = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                        dp.curpos += 2;
                                        if( name != null ){
                                            try {
                                                onlineServer.m_Name = new String(name, "UTF-8");
                                            } catch (UnsupportedEncodingException ex) {
                                                ex.printStackTrace();
                                            }
                                            dp.curpos += name.length;
                                        }
                                        else onlineServer.m_Name = "";
                                        
                                        //说明description不为空，获得description的内容
                                        byte[] description = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                        dp.curpos += 2;
                                        if( description != null ){
                                            try {
                                                onlineServer.m_description = new String(description, "UTF-8");
                                            } catch (UnsupportedEncodingException ex) {
                                                ex.printStackTrace();
                                            }
                                            dp.curpos += description.length;
                                        }
                                        else onlineServer.m_description = "";
                                        
                                        //说明地址不为空，获得地址的内容
                                        byte[] address = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                        dp.curpos += 2;
                                        if( address != null ){
                                            try {
                                                onlineServer.m_address = new String(address, "UTF-8");
                                            } catch (UnsupportedEncodingException ex) {
                                                ex.printStackTrace();
                                            }
                                            dp.curpos += address.length;
                                        }
                                        else onlineServer.m_address = "";
                                        
                                        // Latitude, longitude, IPv6 and IP use a single length
                                        // byte instead, so each holds at most 255 bytes.
                                        int latitudeLen = buf[dp.curpos++]&0xff;
                                        if( latitudeLen > 0 ){
                                            byte[] latitude = new byte[latitudeLen];
                                            System.arraycopy(dp.buf, dp.curpos, latitude, 0, latitudeLen);
                                            dp.curpos += latitudeLen;
                                            onlineServer.m_latitude = new String(latitude);
                                        }
                                        else onlineServer.m_latitude = "";
                                        
                                        int longitudeLen = buf[dp.curpos++]&0xff;
                                        if( longitudeLen > 0 ){
                                            byte[] longitude = new byte[longitudeLen];
                                            System.arraycopy(dp.buf, dp.curpos, longitude, 0, longitudeLen);
                                            dp.curpos += longitudeLen;
                                            onlineServer.m_longitude = new String(longitude);
                                        }
                                        else onlineServer.m_longitude = "";

                                        onlineServer.m_maptype = buf[dp.curpos++]&0xff;
                                        onlineServer.m_proxyflag = buf[dp.curpos++]&0xff;
                                    
                                        int ipv6Len = buf[dp.curpos++]&0xff;
                                        if( ipv6Len > 0 ){
                                            byte[] ipv6 = new byte[ipv6Len];
                                            System.arraycopy(dp.buf, dp.curpos, ipv6, 0, ipv6Len);
                                            onlineServer.m_IPv6 = new String(ipv6);
                                            dp.curpos += ipv6Len;
                                            
                                            // Resolving text that is not an address throws. The
                                            // catch below then logs, the fields after that point
                                            // stay unparsed, and the partly updated record is
                                            // still reported after the switch.
                                            onlineServer.serverip_v6 = InetAddress.getByName(onlineServer.m_IPv6).getAddress();
                                        }
                                        
                                        //说明ip不为空
                                        int ipLen = buf[dp.curpos++]&0xff;
                                        if( ipLen > 0 ){
                                            byte[] ip = new byte[ipLen];
                                            System.arraycopy(dp.buf, dp.curpos, ip, 0, ipLen);
                                            onlineServer.m_IP = new String(ip);
                                            dp.curpos += ipLen;
                                            
                                            onlineServer.serverip = InetAddress.getByName(onlineServer.m_IP).getAddress();
                                        }

                                        //如果是master，使用本机记录的master IP
                                        if( tmpID.equals(masterServerInfo.m_ID) ){
                                            // For the current master, the advertised IP is
                                            // replaced with the locally configured master IP.
                                            onlineServer.m_IP = masterServerInfo.m_IP;
                                            onlineServer.serverip = InetAddress.getByName(onlineServer.m_IP).getAddress();
                                        }

                                    }
                                    catch(Exception e){
                                        DebugCenter.putDebug("----- ExchangeSlave exception at 0x54", 1);
                                    }

                                    break;
                                }
                                default:
                                    break;
                            }
                            
                            // Runs for every status: the role is derived from the advertised
                            // priority, so any value above 0 gives role 1 and 0 gives role 0.
                            onlineServer.m_ServerType = 1;
                            if( onlineServer.m_priority > 0 ) onlineServer.m_ServerRole = 1;
                            else onlineServer.m_ServerRole = 0;
                            
                            listener.e2cUpdateServerInfo(onlineServer, false);
                            
                            // After the ack, this node sends its active sessions again, one 5/85
                            // per record followed by an empty closing packet.
                            sendAck2Master(dp, cmdresult, null);
                            
                            //发送报告给master
                            collectSlaveActiveSessionInfo();
                        }
                        else if( onlineServer.serverstatus == 3 ){
                            // Status 3 about this node: it takes over as master itself and adjusts
                            // its redundant CC server links.
                            DebugCenter.putDebug("----- ExchangeSlave myself was deleted by master, so promote myself to master.", 3);
                            listener.promoteMyself2Master(tmpID);
                            //需要处理冗余机与CC server的连接关系
                            listener.i2cSetRedundantCCServers(0);
                        }
                        
                        // Checked for every ID, including this node, and outside the branch above.
                        // After a 3 s sleep on the tick thread, the named server's role is
                        // promoted and the log sync flag is cleared; socket servicing waits during
                        // the sleep.
                        if( onlineServer.serverstatus == 2 ){
                            MyUtils.sleep(3000);
                            listener.promoteRole2Master(tmpID, false);
                            
                            LogInfo.CleanLogSyncFlag();
                        }

                        break;
                    }
                    // 209 equals 81 | 0x80, the reply marking that sendAck2Master also applies, so
                    // this packet answers the 5/81 report. The first body byte is the result: 1
                    // and 2 deny, 4 refuses for now, and any other value accepts and is followed
                    // by a role byte and a server record.
                    case 209:
                    {
                        m_subcmd = buf[dp.curpos++]&0xff;
                        if ( m_subcmd == 2 ){
                            // Denial: on this or the next tick run closes the socket and fails
                            // over.
                            bconnectdeny = true;
                        }
                        else if ( m_subcmd == 1 ){
                            // Result 1 also records the current target as an unsupported server,
                            // using its ID as its name.
                            bconnectdeny = true;
                            
                            ExchangeServerInfo server = new ExchangeServerInfo();
                            server.m_ID = szMasterID;
                            server.m_IP = szMasterIP;
                            server.m_Name = szMasterID;
                            listener.e2cAddUnsupportCCServer(server, 0);
                        }
                        else if ( m_subcmd == 4 ){
                            DebugCenter.putDebug("----- ExchangeSlave server info report was refused - waiting for next try ......", 3);
                            // Refused: the slave stays connected and run resends the report about
                            // every 30 s.
                            retryFlag = true;
                        }
                        else{
                            retryFlag = false;
                            
                            // Acceptance clears any earlier unsupported mark for the current
                            // target ID.
                            listener.e2cRemoveUnsupportCCServer(szMasterID);

                            ExchangeServerInfo server = new ExchangeServerInfo();
                           
                            // The role byte read next decides the outcome: 0 or 2 completes the
                            // exchange with this server, and 1 redirects to the server in the
                            // record. Any other value parses the record and then does nothing.
                            bconnectdeny = false;
                            
                            //主从角色
                            int role = buf[dp.curpos++]&0xff;
                            
                            System.arraycopy(dp.buf, dp.curpos, server.serverid, 0, 8);
                            dp.curpos += 8;
                            server.m_ID = new String(server.serverid);
                            
                            //get Server IPv4
                            System.arraycopy(dp.buf, dp.curpos, server.serverip_v4, 0, 4);
                            server.m_IPv4 = MyUtils.getIPString(server.serverip_v4);
                            
                            dp.curpos += 4;
                            server.m_priority = dp.buf[dp.curpos++]&0xff;
                            
                            //各端口及push和pull
                            server.m_managerport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                            dp.curpos += 2;
                            server.m_httpsport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                            dp.curpos += 2;
                            server.m_proxyport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                            dp.curpos += 2;
                            server.m_deviceport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                            dp.curpos += 2;
                            // Unlike the status-84 record, this record carries push and pull bytes
                            // after the four ports, and its IPv4 field is always stored.
                            server.m_push = buf[dp.curpos++]&0xff;
                            server.m_pull = buf[dp.curpos++]&0xff;
                            
                            try{
                                //说明name不为空，获得name的内容
                                byte[] name = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                dp.curpos += 2;
                                if( name != null ){
                                    try {
                                        server.m_Name = new String(name, "UTF-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    }
                                    dp.curpos += name.length;
                                }
                                else server.m_Name = "";

                                //说明description不为空，获得description的内容
                                byte[] description = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                dp.curpos += 2;
                                if( description != null ){
                                    try {
                                        server.m_description = new String(description, "UTF-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    }
                                    dp.curpos += description.length;
                                }
                                else server.m_description = "";

                                //说明地址不为空，获得地址的内容
                                byte[] address = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                dp.curpos += 2;
                                if( address != null ){
                                    try {
                                        server.m_address = new String(address, "UTF-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    }
                                    dp.curpos += address.length;
                                }
                                else server.m_address = "";

                                int latitudeLen = buf[dp.curpos++]&0xff;
                                if( latitudeLen > 0 ){
                                    byte[] latitude = new byte[latitudeLen];
                                    System.arraycopy(dp.buf, dp.curpos, latitude, 0, latitudeLen);
                                    dp.curpos += latitudeLen;
                                    server.m_latitude = new String(latitude);
                                }
                                else server.m_latitude = "";

                                int longitudeLen = buf[dp.curpos++]&0xff;
                                if( longitudeLen > 0 ){
                                    byte[] longitude = new byte[longitudeLen];
                                    System.arraycopy(dp.buf, dp.curpos, longitude, 0, longitudeLen);
                                    dp.curpos += longitudeLen;
                                    server.m_longitude = new String(longitude);
                                }
                                else server.m_longitude = "";

                                server.m_maptype = buf[dp.curpos++]&0xff;
                                server.m_proxyflag = buf[dp.curpos++]&0xff;
                                
                                int ipv6Len = buf[dp.curpos++]&0xff;
                                if( ipv6Len > 0 ){
                                    byte[] ipv6 = new byte[ipv6Len];
                                    System.arraycopy(dp.buf, dp.curpos, ipv6, 0, ipv6Len);
                                    server.m_IPv6 = new String(ipv6);
                                    dp.curpos += ipv6Len;
                                    
                                    // An IPv6 text that cannot be resolved is dropped, emptying
                                    // both fields, and parsing continues. A failure resolving the
                                    // IP text below is not guarded this way and ends in the outer
                                    // catch.
                                    try{
                                        server.serverip_v6 = InetAddress.getByName(server.m_IPv6).getAddress();
                                    }catch(Exception e){
                                        System.out.println("Exception: " +  e.getMessage() +  ", Invalid IPv6: " + server.m_IPv6);
                                        server.serverip_v6 = "".getBytes();
                                        server.m_IPv6 = "";
                                    }
                                }

                                //说明ip不为空
                                int ipLen = buf[dp.curpos++]&0xff;
                                if( ipLen > 0 ){
                                    byte[] ip = new byte[ipLen];
                                    System.arraycopy(dp.buf, dp.curpos, ip, 0, ipLen);
                                    server.m_IP = new String(ip);
                                    dp.curpos += ipLen;

                                    server.serverip = InetAddress.getByName(server.m_IP).getAddress();
                                }

                                //角色不是1时，把对应的IP替换为连接过来的IP
                                try {
                                    // For any role except 1, the record's IP becomes the remote
                                    // address that exchangeConnect saved for this socket.
                                    if (role != 1){
                                        server.serverip = InetAddress.getByName(szRemoteIP).getAddress();
                                        server.m_IP = szRemoteIP;
                                    }
                                } catch(UnknownHostException e) {
                                    e.printStackTrace();
                                }
                                
                                //获得运行状态信息
                                int rslen = buf[dp.curpos++]&0xff;
                                // Running status is text whose first '#'-separated field is the
                                // numeric status; for example 3#abc gives 3. A non-numeric first
                                // field throws into the catch below.
                                if( rslen > 0 ){
                                    byte[] rs = new byte[rslen];
                                    System.arraycopy(dp.buf, dp.curpos, rs, 0, rslen);
                                    dp.curpos += rslen;

                                    String rsStr = new String(rs);
                                    String[] versions = rsStr.split("#");

                                    if (versions != null&&versions.length>0){
                                        server.runningstatus = Integer.parseInt(versions[0]);
                                    }
                                    else{
                                        server.runningstatus = 0;
                                    }
                                }
                            }
                            catch(Exception e){
                                // Any parse failure abandons the whole reply: no role handling
                                // follows, bready2exchange stays false, and run eventually times
                                // out this server.
                                e.printStackTrace();
                                break;
                            }

                            // Result 255 is an auto-registration request. The record goes to the
                            // listener and the exchange is not marked ready.
                            if( m_subcmd == 255 ){//auto-register cc server
                                listener.e2cAutoRegisteration(server);
                                break;
                            }
                            switch( role ){
                                case 0:
                                case 2:
                                {
                                    // A real master has accepted this slave, so a substitute
                                    // master that this object started during the outage is
                                    // stopped.
                                    if( substituteMasterRunning ){
                                        exchangemanager.stopSubstituteMaster();
                                        substituteMasterRunning = false;
                                    }
                                    
                                    server.serverstatus = 1;
                                    server.m_ServerType = 1;
                                    server.m_ServerRole = role;
                                    
                                    // If the listener returns 3 for the master's record, the slave
                                    // stops entirely and its timer is cancelled.
                                    if( listener.e2cReportServerInfo(server, false) == 3 ){
                                        disconnect2Master();
                                        return;
                                    }
                                    
                                    LogCenter.getInstance().putServerConnectedLog(server.m_Name, server.m_IP);

                                    //交换其他的server info
                                    int otherservers = buf[dp.curpos++]&0xff;
                                    // Next comes a count byte and that many records for other
                                    // servers, in the same layout without role, push and pull
                                    // bytes; each is reported with role 1. A parse failure breaks
                                    // out of this loop only, so the steps after it still run.
                                    for( int i=0; i<otherservers; i++ ){
                                        ExchangeServerInfo os = new ExchangeServerInfo();

                                        System.arraycopy(dp.buf, dp.curpos, os.serverid, 0, 8);
                                        dp.curpos += 8;
                                        os.m_ID = new String(os.serverid);

                                        //get Server IPv4
                                        System.arraycopy(dp.buf, dp.curpos, os.serverip_v4, 0, 4);
                                        os.m_IPv4 = MyUtils.getIPString(os.serverip_v4);
                                        dp.curpos += 4;
                                        
                                        os.m_priority = dp.buf[dp.curpos++]&0xff;
                                        
                                        //各端口
                                        os.m_managerport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                        dp.curpos += 2;
                                        os.m_httpsport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                        dp.curpos += 2;
                                        os.m_proxyport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                        dp.curpos += 2;
                                        os.m_deviceport = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                                        dp.curpos += 2;
                                        
                                        try{
                                            //说明name不为空，获得name的内容
                                            byte[] name = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                            dp.curpos += 2;
                                            if( name != null ){
                                                try {
                                                    os.m_Name = new String(name, "UTF-8");
                                                } catch (UnsupportedEncodingException ex) {
                                                    ex.printStackTrace();
                                                }
                                                dp.curpos += name.length;
                                            }
                                            else os.m_Name = "";

                                            //说明description不为空，获得description的内容
                                            byte[] description = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                            dp.curpos += 2;
                                            if( description != null ){
                                                try {
                                                    os.m_description = new String(description, "UTF-8");
                                                } catch (UnsupportedEncodingException ex) {
                                                    ex.printStackTrace();
                                                }
                                                dp.curpos += description.length;
                                            }
                                            else os.m_description = "";

                                            //说明地址不为空，获得地址的内容
                                            byte[] address = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 65535);
                                            dp.curpos += 2;
                                            if( address != null ){
                                                try {
                                                    os.m_address = new String(address, "UTF-8");
                                                } catch (UnsupportedEncodingException ex) {
                                                    ex.printStackTrace();
                                                }
                                                dp.curpos += address.length;
                                            }
                                            else os.m_address = "";

                                            int latitudeLen = buf[dp.curpos++]&0xff;
                                            if( latitudeLen > 0 ){
                                                byte[] latitude = new byte[latitudeLen];
                                                System.arraycopy(dp.buf, dp.curpos, latitude, 0, latitudeLen);
                                                dp.curpos += latitudeLen;
                                                os.m_latitude = new String(latitude);
                                            }
                                            else os.m_latitude = "";

                                            int longitudeLen = buf[dp.curpos++]&0xff;
                                            if( longitudeLen > 0 ){
                                                byte[] longitude = new byte[longitudeLen];
                                                System.arraycopy(dp.buf, dp.curpos, longitude, 0, longitudeLen);
                                                dp.curpos += longitudeLen;
                                                os.m_longitude = new String(longitude);
                                            }
                                            else os.m_longitude = "";

                                            os.m_maptype = buf[dp.curpos++]&0xff;
                                            os.m_proxyflag = buf[dp.curpos++]&0xff;
                                    
                                            int ipv6Len = buf[dp.curpos++]&0xff;
                                            if( ipv6Len > 0 ){
                                                byte[] ipv6 = new byte[ipv6Len];
                                                System.arraycopy(dp.buf, dp.curpos, ipv6, 0, ipv6Len);
                                                os.m_IPv6 = new String(ipv6);
                                                dp.curpos += ipv6Len;
                                    
                                                os.serverip_v6 = InetAddress.getByName(os.m_IPv6).getAddress();
                                            }

                                            //说明ip不为空
                                            int ipLen = buf[dp.curpos++]&0xff;
                                            if( ipLen > 0 ){
                                                byte[] ip = new byte[ipLen];
                                                System.arraycopy(dp.buf, dp.curpos, ip, 0, ipLen);
                                                os.m_IP = new String(ip);
                                                dp.curpos += ipLen;

                                                os.serverip = InetAddress.getByName(os.m_IP).getAddress();
                                            }

                                            //获得运行状态信息
                                            int rslen = buf[dp.curpos++]&0xff;
                                            if( rslen > 0 ){
                                                byte[] rs = new byte[rslen];
                                                System.arraycopy(dp.buf, dp.curpos, rs, 0, rslen);
                                                dp.curpos += rslen;

                                                String rsStr = new String(rs);
                                                String[] versions = rsStr.split("#");

                                                if (versions != null&&versions.length>0){
                                                    os.runningstatus = Integer.parseInt(versions[0]);
                                                }
                                                else{
                                                    os.runningstatus = 0;
                                                }
                                            }
                                        }
                                        catch(Exception e){
                                            break;
                                        }

                                        os.serverstatus = 1;
                                        os.m_ServerType = 1;
                                        os.m_ServerRole = 1;
                                        
                                        if( listener.e2cReportServerInfo(os, false) == 3 ){
                                            disconnect2Master();
                                            return;
                                        }
                                    }
                                    
                                    //同步CC Server列表
                                    if( dp.curpos < len + 6 ){
                                        // The CC server list is optional and present only when
                                        // bytes remain before the packet end at len + 6. It is a
                                        // count byte, then 8 bytes per server ID; for example, a
                                        // count of 2 uses 17 bytes and yields a 16-byte ID string.
                                        int totalccserver = buf[dp.curpos++]&0xff;
                                        byte[] ccServers = new byte[totalccserver * 8];
                                        System.arraycopy(dp.buf, dp.curpos, ccServers, 0, totalccserver * 8);
                                        dp.curpos += totalccserver * 8;
                                        String szSVIDs = new String(ccServers);
                                        listener.e2cCCServersSynchronization(szSVIDs, totalccserver);
                                    }
                                    
                                    //发送报告给master
                                    collectSlaveRunningIPList();
                                    // Reports begin after the running IP lists (5/95): online
                                    // devices go out as 5/83, and their empty closing packet
                                    // starts the report chain in the 83 to 88 handlers.
                                    collectSlaveOnlineDeviceInfo();

                                    // The exchange becomes ready only here. From now on queued
                                    // data is sent, the keep-alive watchdog runs, and close
                                    // reports masterDisconnect.
                                    bready2exchange = true;
                                    
                                    //主次机连接完成后，清除generic device信息
                                    listener.clearMonitorGenericeDeviceList();
                                    listener.clearOnlineGenericeDeviceInfo();
                                    
                                    break;
                                }
                                case 1:{
                                    //切换连接到返回的server
                                    szMasterIP = server.m_IP;
                                    // Role 1 redirect: the target becomes the server in the record
                                    // and the link is closed. run connects to it about 60 s later,
                                    // because waitingcount stayed at 0 while connected.
                                    iMasterPort = server.m_managerport;
                                    szMasterID = server.m_ID;
                                    close();
                                    
                                    LogInfo.CleanLogSyncFlag();
                                    
                                    break;
                                }
                            }
                        }

                        break;
                    }
                    // These subcommands equal 82 to 88 and 95 with 0x80 set. Only the result byte
                    // is consumed, and no action follows.
                    case 210:
                    {
                        m_subcmd = buf[dp.curpos++]&0xff;
                        break;
                    }
                    case 211:
                    {
                        m_subcmd = buf[dp.curpos++]&0xff;
                        break;
                    }
                    case 212:
                    case 213:
                    case 214:
                    case 215:
                    case 216:
                    case 223:
                    {
                        m_subcmd = buf[dp.curpos++]&0xff;
                        break;
                    }
                    default:
                        break;
                }// end of switch
                break;			
        }// end of switch	
    }

    //处理master转发的数据包，返回处理结果
    int processExchangePacket(byte[] svid, byte[] buf, int pos, int len) {
        // Parses an inner packet that the master forwarded for server svid, and returns the result
        // for the outer ack: 0 for success, 2 for failure, or the listener's own code. pos is the
        // start of the inner packet, so its command bytes sit at pos + 6. len is the outer body
        // length, so len + 6 is the end of the outer packet in buf.
        String szSVID = new String(svid);
        
        int cmdresult = 0;
        byte[] mac_byte = new byte[6];
        Session session = null;
        Viewer viewer = null;
        
        int copylen = 0;

        ProtocolData dp = new ProtocolData();
        dp.headerpos = pos;
        dp.curpos = pos + 6;
        dp.buf = buf;
        dp.len = len;
        //获取命令类型和子命令类型
        int cmdtype = 0xff;
        int subcmd = 0xff;
        cmdtype = buf[dp.curpos]&0xff;
        subcmd = buf[dp.curpos+1]&0xff;
        dp.cmdtype = (short) cmdtype;
        dp.subcmd = (short) subcmd;
        dp.curpos += 2;		//移到正文数据

        //按照具体的命令处理消息
        switch( cmdtype ) {	//sub protocol type
            case 1://login packet
                switch(subcmd) {
                    // Remote login: server IPv4 (4 bytes) and user IPv4 (4), a user type byte, two
                    // 2-byte values and an lmt byte. Then come the name, password and two IPv6
                    // texts, each with a 1-byte length, and finally a 2-byte uid. The session goes
                    // to the listener along with the forwarding server ID.
                    case 17:	//
                    {
                        copylen = 0;
                        
                        session = new Session();
                        System.arraycopy(dp.buf, dp.curpos, session.sip, 0, 4);	//获取server ip
                        dp.curpos+=4;
                        
                        System.arraycopy(dp.buf, dp.curpos, session.uip, 0, 4);	//获取user ip
                        dp.curpos+=4;
                        
                        session.ut = buf[dp.curpos++] &0xff;        //获取user类型
                        
                        session.setTP(ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff);
                        dp.curpos+=2;
                        
                        session.setUnexpectedTP(ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff);
                        dp.curpos+=2;
                        
                        session.lmt = buf[dp.curpos++] &0xff;
                        
                        try {
                            // These length bytes are read as signed values. A byte of 0x80 or more
                            // becomes negative, new byte[] then throws, and the catch turns that
                            // into result 2.
                            copylen = buf[dp.curpos++];
                            session.un = new byte[copylen];
                            System.arraycopy(dp.buf, dp.curpos, session.un, 0, copylen);	//获取user name
                            dp.curpos+=copylen;
                            
                            copylen = buf[dp.curpos++];
                            session.psw = new byte[copylen];
                            System.arraycopy(dp.buf, dp.curpos, session.psw, 0, copylen);	//获取密码
                            dp.curpos+=copylen;

                            copylen = buf[dp.curpos++];
                            if( copylen > 0 ){
                                byte[] ipv6 = new byte[copylen];
                                System.arraycopy(dp.buf, dp.curpos, ipv6, 0, copylen);
                                dp.curpos += copylen;
                                session.szServerIPv6 = new String(ipv6);
                            }
                            
                            copylen = buf[dp.curpos++];
                            if( copylen > 0 ){
                                byte[] ipv6 = new byte[copylen];
                                System.arraycopy(dp.buf, dp.curpos, ipv6, 0, copylen);
                                dp.curpos += copylen;
                                session.szUserIPv6 = new String(ipv6);
                            }

                            session.uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                            dp.curpos+=2;
                            
                            cmdresult = listener.e2cUserLogin(session, szSVID);
                        }
                        catch(Exception e) {
                            cmdresult = 2;
                        }
                        DebugCenter.putDebug("----- ExchangeSlave login uid=" + session.uid + " @ ServerID=" + szSVID, 3);
                        break;
                    }

                    // Kill session: vid, uid, then the 8-byte ID of the server that holds the
                    // session, which is passed separately from the forwarding server ID.
                    case 21:
                    {
                        int vid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                        dp.curpos+=2;
                        
                        int uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        
                        byte[] sv = new byte[8];
                        System.arraycopy(dp.buf, dp.curpos, sv, 0, 8);	//获取session id
                        dp.curpos+=8;
                        
                        String szSessionSVID = new String(sv);
                        cmdresult = listener.e2cKillSession(vid, uid, szSessionSVID, szSVID);
                        DebugCenter.putDebug("----- ExchangeSlave kill session uid=" + uid + " @ SVID=" + szSessionSVID, 3);

                        break;
                    }

                    // Logout: a 2-byte uid and a signed reason byte, passed on with the forwarding
                    // server ID.
                    case 22:
                    {
                        int uid = 0;
                        
                        uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        byte reason = buf[dp.curpos++]; 	//获取logout原因
                        
                        cmdresult = listener.e2cLogoutSession(uid, reason, szSVID);
                        DebugCenter.putDebug("----- ExchangeSlave logout uid=" + uid + " @ ServerID=" + szSVID, 3);
                        break;
                    }
                    // Device logout by MAC. The result is 0 when the listener returns the removed
                    // device and 2 when it returns null.
                    case 28:
                    {
                        System.arraycopy(dp.buf, dp.curpos, mac_byte, 0, 6);
                        dp.curpos+=6;
                        Object onlineDevice = listener.e2cLogoutDevice(mac_byte, szSVID);
                        if( onlineDevice != null ){
                            cmdresult = 0;
                            DebugCenter.putDebug("----- ExchangeSlave logout device " + onlineDevice.toString() + " from server: " + szSVID, 3);
                        }
                        else{
                            cmdresult = 2;
                            DebugCenter.putDebug("----- ExchangeSlave logout device failed from server: " + szSVID, 3);
                        }

                        break;
                    }
                    // PLC device map: an unknown MAC gives result 2. Otherwise a payload with a
                    // 2-byte length (limit argument 8192) is stored with flag 1 and source SLAVE;
                    // a read failure gives 2.
                    case 29:
                    {
                        System.arraycopy(dp.buf, dp.curpos, mac_byte, 0, 6);
                        dp.curpos+=6;
                        
                        DeviceInformation deviceInfo = listener.e2cGetOnlineDevice4PLC(mac_byte, szSVID);
                        if( deviceInfo == null ){
                            cmdresult = 2;
                            break;
                        }
                        
                        byte[] plcDeviceMap;
                        try{
                            plcDeviceMap = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 8192);
                        }
                        catch(Exception e){
                            cmdresult = 2;
                            break;
                        }
                        listener.updateDeviceStatus4PLC(mac_byte, plcDeviceMap, 1, "SLAVE");
                        cmdresult = 0;

                        break;
                    }
                    // Same shape as 29, but the payload is device diagnostics passed to the
                    // monitoring update.
                    case 33:
                    {
                        System.arraycopy(dp.buf, dp.curpos, mac_byte, 0, 6);
                        dp.curpos+=6;
                        
                        DeviceInformation deviceInfo = listener.e2cGetOnlineDevice4PLC(mac_byte, szSVID);
                        if( deviceInfo == null ){
                            cmdresult = 2;
                            break;
                        }
                        
                        byte[] diagMsgArray;
                        try{
                            diagMsgArray = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 8192);
                        }
                        catch(Exception e){
                            cmdresult = 2;
                            break;
                        }
                        listener.updateDeviceMonitoringInfo(mac_byte, diagMsgArray, 1, "SLAVE");
                        cmdresult = 0;

                        break;
                    }
                    default:
                        break;
                }
                break;
            case 137:
                switch(subcmd) {
                    // reportDeviceInfor builds the device record from the body. A null record
                    // gives result 2; otherwise the result is the listener's code, from a report
                    // for subcommand 0 or an update for subcommand 1.
                    case 0:
                    {
                        DeviceInformation dinfo = reportDeviceInfor(dp, szSVID);
                        if( dinfo == null ){
                            cmdresult = 2;
                            break;
                        }
                        else{
                            cmdresult = listener.e2cReportDeviceInformation(dp, dinfo);
                            break;
                        }
                    }
                    case 1:
                    {
                        DeviceInformation dinfo = reportDeviceInfor(dp, szSVID);
                        if( dinfo == null ){
                            cmdresult = 2;
                            break;
                        }
                        else{
                            cmdresult = listener.e2cUpdateDeviceInformation(dp, dinfo);
                            break;
                        }
                    }
                    // Installation info arrives in chunks marked by subflag: 0 is a single
                    // complete chunk, 1 starts a series, 2 ends it, and any other value continues
                    // it. Example: subflags 1, 3 and 2 carrying 100, 100 and 50 bytes build a
                    // 250-byte installinfo when the last packet arrives.
                    case 64:
                    {
                        System.arraycopy(dp.buf, dp.curpos, mac_byte, 0, 6);
                        dp.curpos+=6;
                        
                        int subflag = dp.buf[dp.curpos];
                        dp.curpos++;

                        DeviceInformation deviceInfor = listener.e2cGetOnlineDevice4PLC(mac_byte, szSVID);
                        if( deviceInfor == null ){
                            cmdresult = 2;
                            
                            DebugCenter.putDebug("----- ExchangeSlave get device installation report(0x40), but not an online device yet - "+szSVID, 0);
                            break;
                        }

                        // A starting chunk discards earlier chunks and marks the info as not
                        // updated. A continuation arriving before any start fails with result 2.
                        if ((subflag == 0) || (subflag == 1)) {
                            deviceInfor.binstInfoUpdate = false;
                            if( deviceInfor.instInfoLst == null) {
                                deviceInfor.instInfoLst = new java.util.ArrayList<>();
                            } else {
                                deviceInfor.instInfoLst.clear();
                            }
                        } else {
                            if( deviceInfor.instInfoLst == null) {
                                cmdresult = 2;
                                DebugCenter.putDebug("----- ExchangeSlave get device installation report(0x40), but no first packet yet - "+szSVID, 0);
                                break;
                            }
                        }
                        try{
                            byte[] information = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 4096);
                            deviceInfor.instInfoLst.add(ByteBuffer.wrap(information));

                            cmdresult = 0;
                        }
                        catch(Exception e){
                            cmdresult = 2;
                            DebugCenter.putDebug("----- ExchangeSlave get device installation report(0x40), but exception happen - "+szSVID, 0);
                            break;
                        }

                        // On the final chunk, the previous installinfo is copied aside, all chunks
                        // are concatenated into a new array, and the listener is told at once.
                        // Only after that is the copy stored as oldinstallinfo, for the status
                        // check in 0x41 to fall back on.
                        if ((subflag == 0) || (subflag == 2)) {
                            int length = 0;
                            for(int j = 0; j< deviceInfor.instInfoLst.size(); j++) {
                                length += ((ByteBuffer)deviceInfor.instInfoLst.get(j)).array().length;
                            }
                            int tmpinstalllen = 0;
                            byte[] tmpinstall = null;
                            if(deviceInfor.installinfo == null) {

                            } else {
                                tmpinstalllen = deviceInfor.installinfo.length;
                                tmpinstall = new byte[tmpinstalllen];
                                System.arraycopy(deviceInfor.installinfo, 0, tmpinstall, 0, deviceInfor.installinfo.length);
                            }

                            deviceInfor.installinfo = new byte[length];
                            int curr = 0;
                            for(int k = 0; k< deviceInfor.instInfoLst.size(); k++) {
                                ByteBuffer tmpInfo = (ByteBuffer)deviceInfor.instInfoLst.get(k);
                                for( int m = 0; m<tmpInfo.array().length; m++ ){
                                    deviceInfor.installinfo[curr++] = tmpInfo.array()[m];
                                }
                            }
                            deviceInfor.binstInfoUpdate = true;
                            
                            //立即更新设备信息
                            listener.e2cUpdateDevInstallInfo4PLC(mac_byte, szSVID);

                            deviceInfor.oldinstallinfo = tmpinstall;
                        }
                        
                        break;
                    }
                    // Status report, chunked like 0x40 with an extra check-flag byte. It requires
                    // installation info to exist already. The assembled status goes to the
                    // listener on the final chunk whatever the check flag is.
                    case 65:
                    {
                        System.arraycopy(dp.buf, dp.curpos, mac_byte, 0, 6);
                        dp.curpos+=6;

                        int subflag = dp.buf[dp.curpos];
                        dp.curpos++;
                        int checkStatusFlag = dp.buf[dp.curpos];
                        dp.curpos++;

                        DeviceInformation deviceInfor = listener.e2cGetOnlineDevice4PLC(mac_byte, szSVID);
                        if( deviceInfor == null || deviceInfor.installinfo == null ){
                            cmdresult = 2;

                            DebugCenter.putDebug("----- ExchangeSlave get device status report(0x41), but not an online device yet.", 0);
                            break;
                        }

                        if ((subflag == 0) || (subflag == 1)) {
                            if( deviceInfor.sttsInfoLst == null) {
                                deviceInfor.sttsInfoLst = new java.util.ArrayList<>();
                            }
                            else{
                                deviceInfor.sttsInfoLst.clear();
                            }
                        }
                        else{
                            if( deviceInfor.sttsInfoLst == null) {
                                cmdresult = 2;
                                DebugCenter.putDebug("----- ExchangeSlave get device status report(0x41), but no first packet yet.", 0);
                                break;
                            }
                        }
                        
                        try{
                            byte[] information = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 8192);
                            deviceInfor.sttsInfoLst.add(ByteBuffer.wrap(information));

                            cmdresult = 0;
                        }
                        catch(Exception e){
                            cmdresult = 2;

                            DebugCenter.putDebug("----- ExchangeSlave get device status report(0x41), but exception happen.", 0);
                            break;
                        }

                        if ((subflag == 0) || (subflag == 2)) {
                            int length = 0;
                            for(int j = 0; j< deviceInfor.sttsInfoLst.size(); j++) {
                                length += ((ByteBuffer)deviceInfor.sttsInfoLst.get(j)).array().length;
                            }

                            byte[] tmpinfo = new byte[length];
                            int curr = 0;
                            for(int k = 0; k< deviceInfor.sttsInfoLst.size(); k++) {
                                ByteBuffer tmpInfo = (ByteBuffer)deviceInfor.sttsInfoLst.get(k);
                                for( int m = 0; m<tmpInfo.array().length; m++ ){
                                    tmpinfo[curr++] = tmpInfo.array()[m];
                                }
                            }

                            //当全部信息接收完后，检查更新信息的正确性
                            if( checkStatusFlag == 0 ){
                                DebugCenter.putDebug("----- ExchangeSlave get all device status report(0x41).", 2);
                                String warningmsg = listener.updateDeviceInstall4PLC(deviceInfor.oldinstallinfo, deviceInfor.installinfo, deviceInfor.getMAC(), deviceInfor.getConnectIP(), deviceInfor.registeredServID, deviceInfor);
                                if( warningmsg != null && warningmsg.length() > 0 ){
                                    // With check flag 0, the installation info is validated
                                    // against the old copy. A non-empty warning restores the old
                                    // info, when one exists, before the status update.
                                    if( deviceInfor.oldinstallinfo != null ){
                                        deviceInfor.installinfo = deviceInfor.oldinstallinfo;
                                    }
                                    DebugCenter.putDebug("----- ExchangeSlave recover old installation info to current, conflict id: " + warningmsg.replace('\n', ' '), 2);
                                }
                            }
                            
                            //立即更新设备信息
                            listener.updateDeviceStatus4PLC(mac_byte, tmpinfo, checkStatusFlag, "SLAVE");
                        }

                        break;
                    }
                    // Monitoring report, chunked the same way. monitorFlag goes to the listener
                    // unchanged with the assembled bytes.
                    case 72:
                    {
                        System.arraycopy(dp.buf, dp.curpos, mac_byte, 0, 6);
                        dp.curpos+=6;

                        int subflag = dp.buf[dp.curpos];
                        dp.curpos++;
                        int monitorFlag = dp.buf[dp.curpos];
                        dp.curpos++;

                        DeviceInformation deviceInfor = listener.e2cGetOnlineDevice4PLC(mac_byte, szSVID);
                        if( deviceInfor == null ){
                            cmdresult = 2;

                            DebugCenter.putDebug("----- ExchangeSlave get device monitoring report(0x48), but not an online device yet.", 0);
                            break;
                        }
                        
                        if ((subflag == 0) || (subflag == 1)) {
                            if( deviceInfor.monitInfoLst == null) {
                                deviceInfor.monitInfoLst = new java.util.ArrayList<>();
                            }
                            else{
                                deviceInfor.monitInfoLst.clear();
                            }
                        }
                        else{
                            if( deviceInfor.monitInfoLst == null) {
                                cmdresult = 2;
                                DebugCenter.putDebug("----- ExchangeSlave get device monitoring report(0x48), but no first packet yet.", 0);
                                break;
                            }
                        }
                        
                        try{
                            byte[] information = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 8192);
                            deviceInfor.monitInfoLst.add(ByteBuffer.wrap(information));

                            cmdresult = 0;
                        }
                        catch(Exception e){
                            cmdresult = 2;

                            DebugCenter.putDebug("----- ExchangeSlave get device monitoring report(0x48), but exception happen.", 0);
                            break;
                        }

                        if ((subflag == 0) || (subflag == 2)) {
                            int length = 0;
                            for(int j = 0; j< deviceInfor.monitInfoLst.size(); j++) {
                                length += ((ByteBuffer)deviceInfor.monitInfoLst.get(j)).array().length;
                            }

                            byte[] tmpinfo = new byte[length];
                            int curr = 0;
                            for(int k = 0; k< deviceInfor.monitInfoLst.size(); k++) {
                                ByteBuffer tmpInfo = (ByteBuffer)deviceInfor.monitInfoLst.get(k);
                                for( int m = 0; m<tmpInfo.array().length; m++ ){
                                    tmpinfo[curr++] = tmpInfo.array()[m];
                                }
                            }
                            
                            //立即更新设备信息
                            listener.updateDeviceMonitoringInfo(mac_byte, tmpinfo, monitorFlag, "SLAVE");
                        }

                        break;
                    }
                    default:
                        break;
                }
                break;
            case 138:
                switch(subcmd) {
                    // Viewer connect: uid and vid, then the viewer IP and name with 1-byte
                    // lengths, then a 2-byte port count. Each port is a 16-byte device ID, then
                    // port name, device name, model and IP with 1-byte lengths, then a viewer-type
                    // byte and an iVCT byte.
                    case 0:	//
                    {
                        viewer = new Viewer();
                        viewer.uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        
                        viewer.vid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取vid
                        dp.curpos+=2;
                        
                        //启动状态
                        viewer.connectedFlag = 1;

                        //获取Viewer IP address
                        copylen = buf[dp.curpos++];
                        viewer.uip = new byte[copylen];
                        System.arraycopy(dp.buf, dp.curpos, viewer.uip, 0, copylen);	//获取user ip
                        dp.curpos+=copylen;
                        viewer.szUIP = new String(viewer.uip);
                        
                        copylen = buf[dp.curpos++];
                        viewer.un = new byte[copylen];
                        System.arraycopy(dp.buf, dp.curpos, viewer.un, 0, copylen);
                        dp.curpos+=copylen;
                        
                        try {
                            viewer.szName = new String(viewer.un, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            cmdresult = 2;
                            break;
                        }

                        viewer.szSVID = szSVID;
                        
                        int itemnum = ProtocolData.ntohs(buf, dp.curpos)&0x0ffff;
                        dp.curpos += 2;
                        
                        for( int i=0; i<itemnum; i++ ){
                            PortInfo pi = new PortInfo();
                            
                            byte[] tmp = new byte[16];
                            System.arraycopy(buf, dp.curpos, tmp, 0, 16);
                            pi.szDID = new String(tmp);
                            dp.curpos += tmp.length;
                            
                            copylen = buf[dp.curpos++];
                            tmp = new byte[copylen];
                            System.arraycopy(dp.buf, dp.curpos, tmp, 0, copylen);
                            dp.curpos+=copylen;
                            
                            copylen = buf[dp.curpos++];
                            byte[] deName = new byte[copylen];
                            System.arraycopy(dp.buf, dp.curpos, deName, 0, copylen);
                            dp.curpos+=copylen;

                            copylen = buf[dp.curpos++];
                            byte[] deModel = new byte[copylen];
                            System.arraycopy(dp.buf, dp.curpos, deModel, 0, copylen);
                            dp.curpos+=copylen;
                            
                            copylen = buf[dp.curpos++];
                            byte[] deIP = new byte[copylen];
                            System.arraycopy(dp.buf, dp.curpos, deIP, 0, copylen);
                            dp.curpos+=copylen;
                            
                            pi.viewerType = buf[dp.curpos++];
                            
                            pi.iVCT = buf[dp.curpos++];
                            
                            pi.szModelName = new String(deModel);
                            pi.szDIP = new String(deIP);

                            // A decoding failure breaks only out of the port loop, so the viewer
                            // is still connected with the ports parsed so far.
                            try {
                                pi.szPortName = new String(tmp,"UTF-8");
                                pi.szDeviceName = new String(deName,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                break;
                            }

                            viewer.addPort(pi);
                        }

                        cmdresult = listener.e2cViewerConnect(viewer, szSVID);
                        DebugCenter.putDebug("+++++ ExchangeSlave viewer connect uid=" + viewer.uid + " vid=" + viewer.vid + " @ ServerID=" + szSVID, 3);
                        
                        break;
                    }
                    // Viewer disconnect: uid, vid and the 8-byte ID of the session's server.
                    case 6:	//
                    {
                        viewer = new Viewer();
                        viewer.uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        
                        viewer.vid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取vid
                        dp.curpos+=2;

                        byte[] sv = new byte[8];
                        System.arraycopy(dp.buf, dp.curpos, sv, 0, 8);	//获取session id
                        dp.curpos+=8;
                        
                        viewer.szSVID = new String(sv);
                        
                        cmdresult = listener.e2cViewerDisconnect(viewer, szSVID);
                        DebugCenter.putDebug("+++++ ExchangeSlave viewer disconnect uid=" + viewer.uid + " vid=" + viewer.vid + " @ ServerID=" + szSVID, 3);
                        break;
                    }
                    // The status byte is applied to the uid and vid on the session's server; the
                    // result is always 0.
                    case 4:	//viewer status信息
                    {
                        int uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        
                        int vid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取vid
                        dp.curpos+=2;

                        byte[] sv = new byte[8];
                        System.arraycopy(dp.buf, dp.curpos, sv, 0, 8);	//获取session id
                        dp.curpos+=8;
                        
                        String szViewerSVID = new String(sv);
                        
                        byte status = buf[dp.curpos++];
                        
                        listener.v2cViewerSetStatus(uid, vid, status, szViewerSVID);
                        cmdresult = 0;
                        
                        break;
                    }
                    // Message board: uid, vid, session server ID, 2-byte operation and
                    // sub-operation, an 8-byte device ID, then a 2-byte length and the data; the
                    // result is always 0.
                    case 5:
                    {
                        int uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        
                        int vid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取vid
                        dp.curpos+=2;

                        byte[] sv = new byte[8];
                        System.arraycopy(dp.buf, dp.curpos, sv, 0, 8);	//获取session id
                        dp.curpos+=8;
                        
                        String szViewerSVID = new String(sv);

                        int operationType = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                        dp.curpos += 2;
                        
                        int subOperation = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                        dp.curpos += 2;
                        
                        byte[] didByte = new byte[8];
                        System.arraycopy(dp.buf, dp.curpos, didByte, 0, didByte.length);
                        dp.curpos += didByte.length;
                        
                        String devID = new String(didByte);
                        
                        int datastrLen = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;
                        dp.curpos += 2;

                        byte[] datastr = new byte[datastrLen];
                        System.arraycopy(dp.buf, dp.curpos, datastr, 0, datastr.length);
                        dp.curpos += datastr.length;
                        
                        listener.v2cViewerMessageBoard(uid, vid, szViewerSVID, operationType, subOperation, devID, datastr);
                        cmdresult = 0;

                        break;
                    }
                    // Port status: the flag comes first, then session server ID, uid and vid, a
                    // 16-byte device ID (unlike the 8 bytes in subcommand 5), an operation byte,
                    // and data with a signed 1-byte length.
                    case 15:
                    {
                        byte flag = buf[dp.curpos++]; //状态标志

                        byte[] sv = new byte[8];
                        System.arraycopy(dp.buf, dp.curpos, sv, 0, 8);	//获取session id
                        dp.curpos+=8;
                        
                        String szViewerSVID = new String(sv);

                        int uid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取uid
                        dp.curpos+=2;
                        
                        int vid = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取vid
                        dp.curpos+=2;
                        
                        byte[] didByte = new byte[16];
                        System.arraycopy(dp.buf, dp.curpos, didByte, 0, didByte.length);
                        dp.curpos += didByte.length;
                        
                        String devID = new String(didByte);

                        byte operationType = buf[dp.curpos++];
                        
                        int datastrLen = buf[dp.curpos++];
                        byte[] datastr = new byte[datastrLen];
                        System.arraycopy(dp.buf, dp.curpos, datastr, 0, datastr.length);
                        dp.curpos += datastr.length;

                        cmdresult = listener.v2cViewerSetPortStatus(uid, vid, flag, szViewerSVID, devID, operationType, datastr);

                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return cmdresult;
    }

    //向Master/SubstituteMaster汇报server信息
    int sendExchangeServerInfo(String flag){
        //获得相应的字节数组
        byte[] nameBytes = null;
        // Builds and sends the 5/81 report describing this server. An encoding or address failure
        // skips sending. The return value is 0 on every path, so failures show only in the log.
        int nameBytesLen = 0;
        try {
            nameBytes = localServerInfo.m_Name.getBytes("UTF-8");
            nameBytesLen = nameBytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
        
        //获得description的内容
        byte[] descriptionBytes = "".getBytes();
        int descriptionBytesLen = 0;
        try {
            descriptionBytes = localServerInfo.m_description.getBytes("UTF-8");
            descriptionBytesLen = descriptionBytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }

        byte[] vb = VersionManager.GetCCServerVersion().getBytes();

        //获得地址的内容
        byte[] addressBytes = null;
        int addressBytesLen = 0;
        try {
            addressBytes = localServerInfo.m_address.getBytes("UTF-8");
            addressBytesLen = addressBytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }

        byte[] latitudeBytes = localServerInfo.m_latitude.getBytes();
        int latitudeLen = latitudeBytes.length;

        byte[] longitudeBytes = localServerInfo.m_longitude.getBytes();
        int longitudeLen = longitudeBytes.length;

        byte[] ipv6 = localServerInfo.m_IPv6.getBytes();
        int ipv6Len = ipv6.length;

        //包头8字节 + server id 8字节 + IPv4 4字节 + 优先级 1字节 + 4个端口 + 各字段
        int bodylen = 8 + 8 + 4 + 1 + 2 + 2 + 2 + 2 + 2 + nameBytesLen + 2 + descriptionBytesLen + 1 + vb.length + 2 + addressBytesLen + 1 + latitudeLen + 1 + longitudeLen + 1 + 1 + 1 + ipv6Len;

        // bodylen is the whole packet size: 41 fixed bytes plus the variable fields. Example: a
        // 1-byte name, a 5-byte version and all other texts empty give 47 bytes, and
        // createProtocolHead writes 41 as the length. The writes below fill the buffer in field
        // order and end exactly at bodylen.
        byte[] buf = createProtocolHead(5, 81, bodylen);
        int curpos = 8;
        
        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;
        
        //Server 地址，4个字节的IPv4
        try {
            // Exactly 4 bytes of the resolved address are copied, so m_IP is expected to be IPv4
            // text.
            System.arraycopy(InetAddress.getByName(localServerInfo.m_IP).getAddress(), 0, buf, curpos, 4);
            curpos += 4;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return 0;
        }

        // Priority is a single byte. Each port then follows as two big-endian bytes, so 8443
        // becomes 0x20 0xFB.
        buf[curpos++] = (byte)localServerInfo.m_priority;

        //manager端口
        buf[curpos++] = (byte) ((localServerInfo.m_managerport >> 8) & 0xFF);
        buf[curpos++] = (byte) (localServerInfo.m_managerport & 0xFF);
        
        //https端口
        buf[curpos++] = (byte) ((localServerInfo.m_httpsport >> 8) & 0xFF);
        buf[curpos++] = (byte) (localServerInfo.m_httpsport & 0xFF);
        
        //proxy端口
        buf[curpos++] = (byte) ((localServerInfo.m_proxyport >> 8) & 0xFF);
        buf[curpos++] = (byte) (localServerInfo.m_proxyport & 0xFF);
        
        //device端口
        buf[curpos++] = (byte) ((localServerInfo.m_deviceport >> 8) & 0xFF);
        buf[curpos++] = (byte) (localServerInfo.m_deviceport & 0xFF);

        //Server名称长度和内容
        buf[curpos++] = (byte)((nameBytesLen >> 8) & 0xFF);
        buf[curpos++] = (byte)(nameBytesLen & 0xFF);
        System.arraycopy(nameBytes, 0, buf, curpos, nameBytesLen);
        curpos += nameBytesLen;

        //Server描述长度和内容
        buf[curpos++] = (byte)((descriptionBytesLen >> 8) & 0xFF);
        buf[curpos++] = (byte)(descriptionBytesLen & 0xFF);
        System.arraycopy(descriptionBytes, 0, buf, curpos, descriptionBytesLen);
        curpos += descriptionBytesLen;

        //Server版本长度和内容
        buf[curpos++] = (byte) vb.length;
        // The version length is a single byte, while name, description and address use two-byte
        // lengths.
        System.arraycopy(vb, 0, buf, curpos, vb.length);
        curpos += vb.length;

        buf[curpos++] = (byte)((addressBytesLen >> 8) & 0xFF);
        buf[curpos++] = (byte)(addressBytesLen & 0xFF);
        System.arraycopy(addressBytes, 0, buf, curpos, addressBytesLen);
        curpos += addressBytesLen;

        // Latitude, longitude and IPv6 each use a 1-byte length.
        buf[curpos++] = (byte)latitudeLen;
        System.arraycopy(latitudeBytes, 0, buf, curpos, latitudeLen);
        curpos += latitudeLen;

        buf[curpos++] = (byte)longitudeLen;
        System.arraycopy(longitudeBytes, 0, buf, curpos, longitudeLen);
        curpos += longitudeLen;

        buf[curpos++] = (byte)localServerInfo.m_maptype;
        
        buf[curpos++] = (byte)localServerInfo.m_proxyflag;
        
        buf[curpos++] = (byte)ipv6Len;
        System.arraycopy(ipv6, 0, buf, curpos, ipv6Len);
        curpos += ipv6Len;

        // agtsocket must be connected here; this method is called only right after a successful
        // connect or from the resend branch while bconnect is true.
        DebugCenter.putDebug( flag + " Slave ServerInfo to " + agtsocket.getInetAddress().getHostAddress(), 2);
        
        sendData2Master(buf, 0, bodylen);

        return 0;
    }

    /**
     * Sends one 5/83 packet per stored online-device record of this server, then an empty 5/83 as
     * the closing packet. Each packet is the 8-byte head, this server's ID, a 2-byte length and
     * the record bytes. A 100-byte record gives a 118-byte packet with a length field of 112.
     */
    int collectSlaveOnlineDeviceInfo(){
        int curpos = 0;
        int bodylen = 0;
        
        ArrayList onlineDeviceInfo = listener.getStaticOnlineDeviceInfo(localServerInfo.m_ID);
        if ( onlineDeviceInfo != null ){
            for ( int i=0; i<onlineDeviceInfo.size(); i++){
                ByteBuffer _info = (ByteBuffer)onlineDeviceInfo.get(i);
                
                // The whole backing array of each ByteBuffer is copied, regardless of its position
                // or limit.
                byte[] infor = new byte[_info.array().length];
                int len = infor.length;
                for( int k = 0; k<_info.array().length; k++ ){
                    infor[k] = _info.array()[k];
                }
                
                bodylen = 8 + 8 + 2 + len;
                byte[] buf = createProtocolHead(5, 83, bodylen);
                curpos = 8;

                //服务器标志
                System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
                curpos += 8;

                //向CC-Server汇报信息长度
                buf[curpos++] = (byte)((len>>8)&0xff);
                buf[curpos++] = (byte)(len&0xff);
                
                //信息内容
                System.arraycopy(infor, 0, buf, curpos, len);
                curpos+=len;
                
                sendData2Master(buf, 0, bodylen);
            }
        }
        
        bodylen = 8 + 8 + 2 + 0;
        byte[] buf = createProtocolHead(5, 83, bodylen);
        curpos = 8;

        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;

        //向CC-Server汇报信息长度
        buf[curpos++] = (byte)0;
        buf[curpos++] = (byte)0;
        sendData2Master(buf, 0, bodylen);
        
        return 0;
    }

    /**
     * Same shape as collectSlaveOnlineDeviceInfo, for active sessions as 5/85: one packet per
     * record plus an empty closing packet.
     */
    int collectSlaveActiveSessionInfo(){
        int curpos = 0;
        int bodylen = 0;
        
        ArrayList sessionInfo = listener.getStaticActiveSessionInfo(localServerInfo.m_ID);
        if ( sessionInfo != null ){
            for ( int i=0; i<sessionInfo.size(); i++){
                ByteBuffer _info = (ByteBuffer)sessionInfo.get(i);

                byte[] infor = new byte[_info.array().length];
                int len = infor.length;
                for( int k = 0; k<_info.array().length; k++ ){
                    infor[k] = _info.array()[k];
                }

                bodylen = 8 + 8 + 2 + len;
                byte[] buf = createProtocolHead(5, 85, bodylen);
                curpos = 8;

                //服务器标志
                System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
                curpos += 8;

                //向CC-Server汇报信息长度
                buf[curpos++] = (byte)((len>>8)&0xff);
                buf[curpos++] = (byte)(len&0xff);

                //信息内容
                System.arraycopy(infor, 0, buf, curpos, len);
                curpos+=len;

                sendData2Master(buf, 0, bodylen);
            }
        }
        
        bodylen = 8 + 8 + 2 + 0;
        byte[] buf = createProtocolHead(5, 85, bodylen);
        curpos = 8;

        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;

        //向CC-Server汇报信息长度
        buf[curpos++] = (byte)0;
        buf[curpos++] = (byte)0;
        sendData2Master(buf, 0, bodylen);
        
        return 0;
    }
    
    /**
     * Same shape again, for active viewers as 5/86.
     */
    int collectSlaveActiveViewerInfo(){
        int curpos = 0;
        int bodylen = 0;
        
        ArrayList viewerInfo = listener.getStaticActiveViewerInfo(localServerInfo.m_ID);
        if ( viewerInfo != null ){
            for ( int i=0; i<viewerInfo.size(); i++){
                ByteBuffer _info = (ByteBuffer)viewerInfo.get(i);

                byte[] infor = new byte[_info.array().length];
                int len = infor.length;
                for( int k = 0; k<_info.array().length; k++ ){
                    infor[k] = _info.array()[k];
                }

                bodylen = 8 + 8 + 2 + len;
                byte[] buf = createProtocolHead(5, 86, bodylen);
                curpos = 8;

                //服务器标志
                System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
                curpos += 8;

                //向CC-Server汇报信息长度
                buf[curpos++] = (byte)((len>>8)&0xff);
                buf[curpos++] = (byte)(len&0xff);

                //信息内容
                System.arraycopy(infor, 0, buf, curpos, len);
                curpos+=len;

                sendData2Master(buf, 0, bodylen);
            }
        }
        
        bodylen = 8 + 8 + 2 + 0;
        byte[] buf = createProtocolHead(5, 86, bodylen);
        curpos = 8;

        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;

        //向CC-Server汇报信息长度
        buf[curpos++] = (byte)0;
        buf[curpos++] = (byte)0;
        sendData2Master(buf, 0, bodylen);
        
        return 0;
    }
    
    /**
     * Sends only the empty closing 5/87 packet; no records are collected.
     */
    int collectSlaveOnlineGDI(){
        int curpos = 0;
        int bodylen = 0;

        bodylen = 8 + 8 + 2 + 0;
        byte[] buf = createProtocolHead(5, 87, bodylen);
        curpos = 8;

        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;

        //向CC-Server汇报信息长度
        buf[curpos++] = (byte)0;
        buf[curpos++] = (byte)0;
        sendData2Master(buf, 0, bodylen);
        
        return 0;
    }
    
    /**
     * Sends only the empty closing 5/88 packet, which makes the master's reply chain continue.
     */
    int collectSlaveMonitoringGDL(){
        int curpos = 0;
        int bodylen = 0;

        bodylen = 8 + 8 + 2 + 0;
        byte[] buf = createProtocolHead(5, 88, bodylen);
        curpos = 8;

        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;

        //向CC-Server汇报信息长度
        buf[curpos++] = (byte)0;
        buf[curpos++] = (byte)0;
        sendData2Master(buf, 0, bodylen);
        
        return 0;
    }

    /**
     * Sends the locking-port list as a single 5/90 when it is non-empty, then always an empty
     * 5/90. Example: 30 bytes of data give a 48-byte packet with a length field of 42.
     */
    int collectSlaveLockingPortList(){
        int curpos = 0;
        int bodylen = 0;
        int info_len = 0;
        byte[] info = null;
        
        info = listener.getStaticLockingPortList(localServerInfo.m_ID);
        if ( info != null && info.length > 0 ){
            info_len = info.length;
            
            bodylen = 8 + 8 + 2 + info_len;
            byte[] buf = createProtocolHead(5, 90, bodylen);
            curpos = 8;
            
            //服务器标志
            System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
            curpos += 8;

            //向CC-Server汇报信息长度
            buf[curpos++] = (byte)((info_len>>8)&0xff);
            buf[curpos++] = (byte)(info_len&0xff);
            System.arraycopy(info, 0, buf, curpos, info_len);
            curpos += info_len;

            sendData2Master(buf, 0, bodylen);
        }

        bodylen = 8 + 8 + 2;
        byte[] buf = createProtocolHead(5, 90, bodylen);
        curpos = 8;

        //服务器标志
        System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buf, curpos, 8);
        curpos += 8;

        //向CC-Server汇报信息长度
        buf[curpos++] = (byte)0;
        buf[curpos++] = (byte)0;
        sendData2Master(buf, 0, bodylen);
        
        return 0;
    }

    /**
     * Sends one 5/95 packet of subtype 7 per entry in the listener's list. Each entry is ID@info,
     * and a missing part becomes empty text. The ID must have at least 8 bytes, since exactly 8
     * are copied. Example: ABCDEFGH@abcd gives a 4-byte info part and a 23-byte packet.
     */
    int collectSlaveRunningIPList(){
        int curpos = 0;
        int bodylen = 0;
        
        ArrayList slaveServers = listener.i2cGetServerRunningIPList(0);
        
        for(int s=0;s<slaveServers.size();s++){
            String serverinfo = (String)slaveServers.get(s);
            String[] strInfos = serverinfo.split("@");
            
            String szID = "";
            String szInfo = "";
            
            if( strInfos.length > 0 ) szID = strInfos[0];
            if( strInfos.length > 1 ) szInfo = strInfos[1];

            byte[] infobytes = szInfo.getBytes();
            int info_bytes_len = infobytes.length;

            byte[] serverID = szID.getBytes();
            
            bodylen = 8 + 8 + 1 + 2 + info_bytes_len;
            byte[] buf = createProtocolHead(5, 95, bodylen);
            curpos = 8;
            
            //服务器标志
            System.arraycopy(serverID, 0, buf, curpos, 8);
            curpos += 8;
            buf[curpos++] = (byte)7;    //server running IP List
            
            //向CC-Server汇报信息长度
            buf[curpos++] = (byte)((info_bytes_len>>8)&0xff);
            buf[curpos++] = (byte)(info_bytes_len&0xff);
            System.arraycopy(infobytes, 0, buf, curpos, info_bytes_len);
            curpos += info_bytes_len;

            sendData2Master(buf, 0, bodylen);
        }
        
        return 0;
    }

    
    //建立包头，len为整个数据包的长度
    byte[] createProtocolHead(int headtype, int cmdtype, int len) {
        // Allocates the whole len-byte packet and fills its 8-byte head: header flag, big-endian
        // length len - 6, head type and command byte. Callers continue writing at offset 8. The
        // length goes at offset 4, which must match HEADERFLAG.length as read by processData.
        // Example: len 18 gives a length field of 12.
        byte[] tmpbyte = new byte[len];
        int curpos = 0;
        System.arraycopy(ProtocolConstants.HEADERFLAG, 0, tmpbyte, curpos, ProtocolConstants.HEADERFLAG.length);
        curpos += 4;
        ProtocolData.htons((short)(len - 6), tmpbyte, curpos);
        curpos += 2;
        tmpbyte[curpos++] = (byte)headtype;
        tmpbyte[curpos++] = (byte)cmdtype;
        return tmpbyte;
    }

    /**
     * Builds a DeviceInformation from a device report, advancing dp.curpos. The fixed part is MAC
     * (6 bytes), IPv4 (4), device type and a 2-byte HTTPS port; access type 1 and port 8080 are
     * set without being read. Name, model and description with 1-byte lengths follow, then the
     * firmware version with a 2-byte length. Any failure returns null.
     */
    DeviceInformation reportDeviceInfor( ProtocolData dp, String szServerID){
        DeviceInformation deviceInfor = new DeviceInformation();
        
        System.arraycopy(dp.buf, dp.curpos, deviceInfor.mac, 0, 6);
        dp.curpos+=6;
        
        System.arraycopy(dp.buf, dp.curpos, deviceInfor.ip2, 0, 4);
        dp.curpos+=4;

        deviceInfor.dt = dp.buf[dp.curpos++]&0xff;	//获取设备类型
        deviceInfor.at = 1;				//获取接入类型
        deviceInfor.hp = 8080;

        deviceInfor.hsp = ProtocolData.ntohs(dp.buf, dp.curpos)&0x0ffff;	//获取https 端口
        dp.curpos+=2;
        
        try{
            deviceInfor.dn = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 128);
            dp.curpos++;
            if( deviceInfor.dn != null  ) dp.curpos += deviceInfor.dn.length;
            
            deviceInfor.mn = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 32);
            dp.curpos++;
            if( deviceInfor.mn != null  ) dp.curpos += deviceInfor.mn.length;
            
            deviceInfor.dd = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 256);
            dp.curpos++;
            if( deviceInfor.dd != null  ) dp.curpos += deviceInfor.dd.length;
            
            try{
                deviceInfor.fwversion = ProtocolData.getLNData(dp.buf, dp.curpos, 2, 1024);
                dp.curpos += 2;
                if( deviceInfor.fwversion != null  ){
                    dp.curpos += deviceInfor.fwversion.length;
                    deviceInfor.szFWVersion = new String(deviceInfor.fwversion);
                }
                else deviceInfor.szFWVersion = "No Version Info";
            }
            catch(Exception e){ //无法解析F/W版本，返回null
                DebugCenter.putDebug("Exception when parse F/W Version device info", 1);
                // A bad firmware field returns null at once, and the caller replies with 2.
                return null;
            }
            
            // The CC version field is read only while bytes remain before the packet end at dp.len
            // + 6. Otherwise a placeholder text and its bytes are stored.
            if( dp.curpos < dp.len + 6 ){
                deviceInfor.ccversion = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 128);
                dp.curpos++;
                if( deviceInfor.ccversion != null  ){
                    dp.curpos += deviceInfor.ccversion.length;
                    deviceInfor.szCCVersion = new String(deviceInfor.ccversion);
                }
                else deviceInfor.szCCVersion = "No Version Info";
            }
            else{
                deviceInfor.szCCVersion = "No Version Info";
                deviceInfor.ccversion = deviceInfor.szCCVersion.getBytes();
            }
            
            // All remaining bytes are kept raw in extinfo and also walked as type byte, 1-byte
            // length and value. An unknown type consumes only its type byte, so the next byte is
            // read as a type. Example: 0x02, 3, abc sets szVer to abc and advances 5 bytes.
            int tlvLen = dp.len + 6 - dp.curpos;

            if( tlvLen > 0 ){
                deviceInfor.extinfo = new byte[tlvLen];
                System.arraycopy(dp.buf, dp.curpos, deviceInfor.extinfo, 0, tlvLen);
                while( dp.curpos < dp.len + 6 ){
                    int type = dp.buf[dp.curpos++]&0xff;
                    switch( type ){
                        case 0x80:{
                            byte[] ddname = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 128);
                            dp.curpos++;
                            if( ddname != null  ){
                                dp.curpos += ddname.length;
                                deviceInfor.szDisplayIP = new String(ddname);
                            }

                            break;
                        }
                        case 0x81:{
                            byte[] ddip = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 128);
                            dp.curpos++;
                            if( ddip != null  ){
                                dp.curpos += ddip.length;
                                deviceInfor.szUsingIP = new String(ddip);
                                
                                deviceInfor.usingIP = InetAddress.getByName(deviceInfor.szUsingIP).getAddress();
                            }
                            
                            break;
                        }
                        case 0x02:{
                            byte[] ccVersion = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 128);
                            dp.curpos++;
                            if( ccVersion != null  ){
                                dp.curpos += ccVersion.length;
                                deviceInfor.szVer = new String(ccVersion);
                            }

                            break;
                        }
                        case 0x01:{
                            deviceInfor.ip2_v6 = ProtocolData.getLNData(dp.buf, dp.curpos, 1, 128);
                            dp.curpos++;
                            if( deviceInfor.ip2_v6 != null  ){
                                dp.curpos += deviceInfor.ip2_v6.length;
                                deviceInfor.szIPv6 = new String(deviceInfor.ip2_v6);
                            }
                            break;
                        }
                            
                    }
                }
            }
            
            // After the walk, ip2_v6 is always recomputed by resolving szIPv6, which replaces the
            // raw text bytes set by type 0x01.
            deviceInfor.ip2_v6 = InetAddress.getByName(deviceInfor.szIPv6).getAddress();
            // The device is recorded as belonging to the server that forwarded the report.
            deviceInfor.registeredServID = szServerID;

            return deviceInfor;
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    //发送数据到Master/SubstituteMaster的方法
    //当出现异常时，调用close()处理数据连接
    //b -发送的数据
    //off - 字节在数组中的起始位置
    //len - 发送字节的长度
    //返回发送字节的个数
    //-1 - 发送数据失败
    public synchronized int sendData2Master(byte[] b, int off, int len) {
        // Holds both this object's monitor and agtout while writing, so whole packets from
        // different callers never interleave. agtout must already be set by a connect. A write
        // failure closes the link and returns -1, a result the callers in this class do not check.
        synchronized (agtout) {
            try {
                agtout.write(b, off, len);
                agtout.flush();
                return len;
            } catch (IOException e) {
                close();
                return -1;
            }
        }
    }
    
    /**
     * Builds a reply from the request's own 8-byte head: the same flag and command type, the
     * subcommand with bit 0x80 set (81 becomes 209), then the result byte and any piggyback bytes.
     * The length field is rewritten for the new size. Without piggyback the ack is 9 bytes with
     * length 3; with an 8-byte server ID it is 17 bytes with length 11.
     */
    void sendAck2Master(ProtocolData dp, int rc, byte[] piggyback){
        int bodylen = 8 + 1;    //包头8字节 + 结果1字节
        if( piggyback != null ) bodylen += piggyback.length;
        
        byte[] buf = new byte[bodylen];
        
        System.arraycopy(dp.buf, dp.headerpos, buf, 0, 8);
        buf[7] |= 0x80;
        int pos = 8;
        buf[pos++] = (byte)rc;
        
        if( piggyback != null ){
            System.arraycopy(piggyback, 0, buf, pos, piggyback.length);
            pos += piggyback.length;
        }
        
        bodylen = buf.length - 6;
        buf[4] = (byte)((bodylen >> 8) & 0xFF);
        buf[5] = (byte)(bodylen & 0xFF);
        
        sendData2Master(buf, 0, buf.length);
    }

    /**
     * Combines two bytes big-endian as unsigned values; (0x01, 0x02) gives 258.
     */
    public static int b2int(byte a , byte b ){
        int ret = 0;
        ret = ((a&0xff)<<8)+(b&0xff);
        return ret;
    }

    /**
     * Combines four bytes big-endian; (0, 0, 1, 0) gives 256. A first byte of 0x80 or more yields
     * a negative int.
     */
    public static int b2int(byte a,byte b,byte c,byte d){
        int ret = 0;
        ret = ((a&0xff)<<24)+((b&0xff)<<16)+((c&0xff)<<8)+(d&0xff);
        return ret;
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {}
    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {}
    @Override
    public X509Certificate[] getAcceptedIssuers() { return null; }

}

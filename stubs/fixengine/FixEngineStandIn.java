/*
 * Stand-in for the buy and sell FIX engines, which cannot be had here. One RMI registry on this
 * machine binds "buy" and "sell"; each holds its XML configuration (get, set, reload), starting
 * from a small file of its own, and keeps one FIX session per party of that configuration, whose
 * state the session commands change and report. It makes no FIX connections.
 *
 * Start: java -cp target/classes fixengine.FixEngineStandIn [port [buy.xml [sell.xml]]]
 * (defaults 1099, stubs/fixengine/buy.xml, stubs/fixengine/sell.xml).
 */
package fixengine;

import com.cameronsystems.fix.rmi.ICameronFixApplication;
import com.cameronsystems.fix.rmi.ICommandLine;
import com.cameronsystems.util.text.table.Table;
import com.cameronsystems.util.text.table.TableSet;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FixEngineStandIn {

  private final Registry registry;
  private final Application buy;
  private final Application sell;

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
    String buyFile = args.length > 1 ? args[1] : "stubs/fixengine/buy.xml";
    String sellFile = args.length > 2 ? args[2] : "stubs/fixengine/sell.xml";
    start(port, read(buyFile), read(sellFile));
    System.out.println("FIX engine stand-in: //localhost:" + port + "/buy and //localhost:" + port + "/sell");
  }

  /** Reads a configuration file as UTF-8 text. */
  public static String read(String file) throws Exception {
    return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
  }

  /** Creates the registry on port and binds "buy" and "sell" with the given configurations. */
  public static FixEngineStandIn start(int port, String buyXml, String sellXml) throws Exception {
    if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", "localhost");
    return new FixEngineStandIn(port, new Application(buyXml), new Application(sellXml));
  }

  private FixEngineStandIn(int port, Application buy, Application sell) throws Exception {
    this.buy = buy;
    this.sell = sell;
    registry = LocateRegistry.createRegistry(port);
    UnicastRemoteObject.exportObject(buy.commandLine, port);
    UnicastRemoteObject.exportObject(sell.commandLine, port);
    registry.rebind("buy", UnicastRemoteObject.exportObject(buy, port));
    registry.rebind("sell", UnicastRemoteObject.exportObject(sell, port));
  }

  public Application getBuy() {
    return buy;
  }

  public Application getSell() {
    return sell;
  }

  /** Unbinds both applications and closes the registry, as a stopped engine would. */
  public void stop() throws Exception {
    UnicastRemoteObject.unexportObject(buy, true);
    UnicastRemoteObject.unexportObject(sell, true);
    UnicastRemoteObject.unexportObject(buy.commandLine, true);
    UnicastRemoteObject.unexportObject(sell.commandLine, true);
    UnicastRemoteObject.unexportObject(registry, true);
  }

  /** One FIX application: its configuration and the sessions of its parties. */
  public static class Application implements ICameronFixApplication {

    private final CommandLine commandLine = new CommandLine(this);
    private String configuration;
    private List<FixSession> sessions = new ArrayList<FixSession>();

    Application(String configuration) throws RemoteException {
      setConfigurationData(configuration);
      reloadConfiguration();
    }

    public ICommandLine getCommandLine() {
      return commandLine;
    }

    public synchronized String getConfigurationData() {
      return configuration;
    }

    /** Keeps a well-formed configuration; it applies at the next reload. */
    public synchronized void setConfigurationData(String xml) throws RemoteException {
      parse(xml);
      configuration = xml;
    }

    /** Builds one session per party; a session whose party stays keeps its state. */
    public synchronized void reloadConfiguration() throws RemoteException {
      List<FixSession> reloaded = new ArrayList<FixSession>();
      for (Element party : parties(parse(configuration))) {
        Element session = child(party, "Session");
        Element connections = child(party, "Connections");
        Element connection = connections == null ? null : child(connections, "SocketConnection");
        FixSession s = new FixSession(reloaded.size() + 1, party.getAttribute("compid"),
            session == null ? "" : session.getAttribute("compid"));
        for (FixSession old : sessions) {
          if (old.target.equals(s.target) && old.sender.equals(s.sender)) s.takeStateOf(old);
        }
        s.fixVersion = session == null ? "" : session.getAttribute("fixversion");
        s.heartbeat = session == null ? "" : session.getAttribute("heartbeat");
        s.host = connection == null ? "" : connection.getAttribute("hostname");
        s.port = connection == null ? "" : connection.getAttribute("port");
        reloaded.add(s);
      }
      sessions = reloaded;
    }

    synchronized List<FixSession> sessions() {
      return sessions;
    }

    private static Document parse(String xml) throws RemoteException {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      } catch (Exception e) {
        throw new RemoteException("Configuration refused: " + e.getMessage());
      }
    }

    /** The Party elements of the last Parties element under an Application. */
    private static List<Element> parties(Document document) {
      List<Element> parties = new ArrayList<Element>();
      NodeList partiesNodes = document.getElementsByTagName("Parties");
      for (int i = partiesNodes.getLength() - 1; i >= 0; i--) {
        Node partiesNode = partiesNodes.item(i);
        if ("Application".equals(partiesNode.getParentNode().getNodeName())) {
          for (Node n = partiesNode.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("Party".equals(n.getNodeName())) parties.add((Element) n);
          }
          break;
        }
      }
      return parties;
    }

    private static Element child(Element parent, String name) {
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (name.equals(n.getNodeName())) return (Element) n;
      }
      return null;
    }
  }

  /** The state of one FIX session, as s_stats reports it. */
  static class FixSession {
    final int number;
    final String target;
    final String sender;
    String status = "DOWN";
    boolean blocked;
    int inSeqNo = 1;
    int outSeqNo = 1;
    String fixVersion;
    String heartbeat;
    String host;
    String port;

    FixSession(int number, String target, String sender) {
      this.number = number;
      this.target = target;
      this.sender = sender;
    }

    void takeStateOf(FixSession old) {
      status = old.status;
      blocked = old.blocked;
      inSeqNo = old.inSeqNo;
      outSeqNo = old.outSeqNo;
    }

    String[] stats() {
      return new String[] {String.valueOf(number), target, sender, status, blocked ? "Y" : "N",
          String.valueOf(inSeqNo), String.valueOf(outSeqNo)};
    }
  }

  /** The command line of one application. */
  static class CommandLine implements ICommandLine {

    private static final String[] STATS_COLUMNS = {"Session", "TargetCompId", "SenderCompId", "Status", "Blocked", "InSeqNo", "OutSeqNo"};
    private static final String[][] HELP = {
        {"help", "lists the commands"},
        {"s_stats all|#n", "session statistics"},
        {"s_list all|#n", "session settings"},
        {"s_connect all|#n", "logs the session on"},
        {"s_disconnect all|#n", "logs the session out"},
        {"s_drop all|#n", "drops the session's connection without logout"},
        {"s_reset all|#n", "resets the session's sequence numbers to 1"},
        {"s_block all|#n", "blocks the session from connecting"},
        {"s_unblock all|#n", "lets the session connect again"}};

    private final Application application;

    CommandLine(Application application) {
      this.application = application;
    }

    public TableSet processCommand(String command) {
      String[] words = command.trim().split("\\s+");
      String verb = words[0];
      TableSet out = new TableSet();
      if ("help".equals(verb)) {
        out.add(new Table(new String[] {"Command", "Description"}, HELP));
        return out;
      }
      if (!isSessionCommand(verb)) {
        return message(out, "Unknown command: " + command.trim() + ". Type help for the commands.");
      }
      synchronized (application) {
        List<FixSession> chosen = new ArrayList<FixSession>();
        String which = words.length > 1 ? words[1] : "all";
        for (FixSession s : application.sessions()) {
          if ("all".equals(which) || which.equals("#" + s.number)) chosen.add(s);
        }
        if (chosen.isEmpty() && !"all".equals(which)) return message(out, "No session " + which + ".");
        if ("s_stats".equals(verb)) {
          if (chosen.isEmpty()) return out;
          String[][] rows = new String[chosen.size()][];
          for (int i = 0; i < rows.length; i++) rows[i] = chosen.get(i).stats();
          out.add(new Table(STATS_COLUMNS, rows));
          return out;
        }
        if ("s_list".equals(verb)) {
          String[][] rows = new String[chosen.size()][];
          for (int i = 0; i < rows.length; i++) {
            FixSession s = chosen.get(i);
            rows[i] = new String[] {"#" + s.number, s.target, s.sender, s.fixVersion, s.heartbeat, s.host, s.port};
          }
          out.add(new Table(new String[] {"Session", "TargetCompId", "SenderCompId", "FIX", "Heartbeat", "Host", "Port"}, rows));
          return out;
        }
        List<String[]> lines = new ArrayList<String[]>();
        for (FixSession s : chosen) lines.add(new String[] {"Session #" + s.number + " " + apply(verb, s)});
        out.add(new Table(null, lines.toArray(new String[0][])));
        return out;
      }
    }

    private static boolean isSessionCommand(String verb) {
      if ("s_stats".equals(verb) || "s_list".equals(verb)) return true;
      for (String[] h : HELP) {
        if (h[0].startsWith(verb + " ")) return true;
      }
      return false;
    }

    /** Changes the session's state as the command says, and tells what was done. */
    private static String apply(String verb, FixSession s) {
      boolean up = !"DOWN".equals(s.status);
      if ("s_connect".equals(verb)) {
        if (s.blocked) return "is blocked.";
        if (up) return "is already connected.";
        // Logging on here only marks the session UP and advances each sequence number by one, as
        // if one Logon went each way; unlike a real FIX engine, nothing is sent to the configured
        // host and port.
        s.status = "UP";
        s.outSeqNo++;
        s.inSeqNo++;
        return "logged on.";
      } else if ("s_disconnect".equals(verb)) {
        if (!up) return "is not connected.";
        s.status = "DOWN";
        s.outSeqNo++;
        s.inSeqNo++;
        return "logged out.";
      } else if ("s_drop".equals(verb)) {
        if (!up) return "is not connected.";
        s.status = "DOWN";
        return "dropped.";
      } else if ("s_reset".equals(verb)) {
        s.inSeqNo = 1;
        s.outSeqNo = 1;
        return "sequence numbers reset to 1.";
      } else if ("s_block".equals(verb)) {
        s.blocked = true;
        return "blocked.";
      } else {
        s.blocked = false;
        return "unblocked.";
      }
    }

    private static TableSet message(TableSet out, String text) {
      out.add(new Table(null, new String[][] {{text}}));
      return out;
    }
  }
}

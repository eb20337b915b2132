// Stand-in for the shop's server, for tests and local runs: an error sent back in the JSON-RPC envelope.
package stub;

final class RpcError extends RuntimeException {
  private static final long serialVersionUID = 1L;
  final int code;
  final String name;

  RpcError(String message, String name) { this(200, message, name); }

  RpcError(int code, String message, String name) {
    super(message);
    this.code = code;
    this.name = name;
  }

  static RpcError access(String what) { return new RpcError(what, "odoo.exceptions.AccessError"); }
}

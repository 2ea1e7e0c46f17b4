// Stand-in for the Firebase Realtime Database server on this machine: npm firebase-server, with filtered (tagged)
// query listens answered as the real server answers them (only the matching children, under the listen's tag).
// firebase-server alone answers orderByChild().equalTo() with the whole tree, untagged, so the client would complete
// every listener on that path at once, in hash order; Register, Login and ScheduledChat rely on the real order.
// Usage: node start.js [port]
const FirebaseServer = require('firebase-server');

// client wire params -> the same query on the server's offline JS ref (the JS SDK does the ordering/filtering)
function toQuery(ref, q) {
  let r = q.i === '.key' ? ref.orderByKey() : q.i === '.value' ? ref.orderByValue()
    : q.i && q.i !== '.priority' ? ref.orderByChild(q.i) : ref.orderByPriority();
  if ('sp' in q) r = r.startAt(q.sp, q.sn);
  if ('ep' in q) r = r.endAt(q.ep, q.en);
  if ('l' in q) r = q.vf === 'r' ? r.limitToLast(q.l) : r.limitToFirst(q.l);
  return r;
}

class QueryServer extends FirebaseServer {
  handleConnection(ws) {
    super.handleConnection(ws);                       // registers firebase-server's own 'message' handler ...
    const [fallback] = ws.listeners('message'); ws.removeListener('message', fallback);   // ... now behind ours
    const live = new Map();                           // tag -> stop function of that tagged query's push
    const send = (msg) => {                           // same framing as firebase-server: count frame, then chunks
      const s = JSON.stringify(msg), n = this.maxFrameLength;
      ws.send(String(Math.ceil(s.length / n)));
      for (let i = 0; i < s.length; i += n) ws.send(s.substr(i, n));
    };
    const stop = (tag) => { if (live.has(tag)) { live.get(tag)(); live.delete(tag); } };
    ws.on('message', (data, ...rest) => {
      let m; try { m = JSON.parse(data.toString()); } catch (e) { m = null; }
      const d = m && m.t === 'd' && m.d, b = d && d.b;
      if (!b || !b.q || b.t == null || !['q', 'l', 'n'].includes(d.a)) return fallback(data, ...rest);
      stop(b.t);
      const ok = () => send({ t: 'd', d: { r: d.r, b: { s: 'ok', d: {} } } });
      if (d.a === 'n') return ok();                   // unlisten: push stopped; ack like the real server
      const path = String(b.p || '').replace(/^\//, '');
      let query;
      try { query = toQuery(path ? this.baseRef.child(path) : this.baseRef, b.q); }
      catch (e) { console.error('query not supported, falling back:', e.message); return fallback(data, ...rest); }
      let first = true;                               // data first, then 'ok' (ok-first => client sees an empty complete view)
      const cb = query.on('value', (snap) => {
        send({ t: 'd', d: { a: 'd', b: { p: path, d: snap.exportVal(), t: b.t } } });
        if (first) { first = false; ok(); }
      });
      live.set(b.t, () => query.off('value', cb));
    });
    ws.on('close', () => [...live.keys()].forEach(stop));
  }
}

const port = parseInt(process.argv[2] || process.env.FB_PORT || '5000', 10);
// the second argument is the host announced in the handshake; the client reconnects to it
const server = new QueryServer({ port, address: '127.0.0.1' }, `127.0.0.1:${port}`, {});
console.log(`firebase-server (+tagged queries) on ws://127.0.0.1:${port} (client BASE http://127.0.0.1:${port})`);
const stopAll = () => server.close(() => process.exit(0));
process.on('SIGINT', stopAll).on('SIGTERM', stopAll);

// Stand-in for the app's server (which can't be had here): answers every path the app calls with the
// JSON fields its code reads, keeps all state in memory and serves the images whose URLs it hands out.
// Start: node stubs/backend/server.js <port>   (port 0 picks a free one)
// stdout: "LISTENING <port>" once listening; "CODE <email> <code>" for each verification code issued;
// "MAIL forgotpassword <email>"; "FEEDBACK <user_id> <message as JSON>"; "REQ <method> <path>".
const http = require('http'), url = require('url'), qs = require('querystring');
const zlib = require('zlib'), crypto = require('crypto'), fs = require('fs');

const seed = JSON.parse(fs.readFileSync(__dirname + '/seed.json', 'utf8'));
const users = seed.users.map(u => Object.assign({ verified: true, code: '' }, u));
const tokens = {}, uploads = {}, feedback = [];
const say = s => process.stdout.write(s + '\n');

// Solid-colour 64x64 RGB PNG, built by hand.
const crcTable = Array.from({ length: 256 }, (_, n) => {
  for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
  return n >>> 0;
});
const crc32 = b => { let c = 0xffffffff; for (const x of b) c = crcTable[(c ^ x) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
function chunk(type, data) {
  const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
  len.writeUInt32BE(data.length); crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
function png(hex) {
  const S = 64, rgb = [1, 3, 5].map(i => parseInt(hex.substr(i, 2), 16)), raw = Buffer.alloc(S * (S * 3 + 1));
  for (let y = 0; y < S; y++) for (let x = 0; x < S; x++) raw.set(rgb, y * (S * 3 + 1) + 1 + x * 3);
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(S, 0); ihdr.writeUInt32BE(S, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

// An image value is a seed image name or a path served here ("/uploads/..."); "" stays "".
const link = (req, v) => !v ? '' : `http://${req.headers.host}` + (v[0] === '/' ? v : `/img/${v}.png`);
const newCode = u => { u.code = String(crypto.randomInt(1000, 10000)); say(`CODE ${u.email_id} ${u.code}`); };
const byEmail = e => users.find(u => u.email_id.toLowerCase() === String(e || '').toLowerCase());
const dept = id => (seed.departments.find(d => d._id === id) || {}).department_name || '';
const students = y => users.filter(u => u.verified && u.member_type === 'Student' && u.pass_out === y);

function person(req, u) {
  const image = link(req, u.image);
  return { _id: u._id, name: u.name, email_id: u.email_id, mobile_no: u.mobile_no, country_code: u.country_code,
    member_type: u.member_type, pass_out: u.pass_out, department_id: u.department_id, department_name: dept(u.department_id),
    teacher_department: u.teacher_department, workingstatus: u.workingstatus, address: u.address, twitter: u.twitter,
    facebook: u.facebook, dob: u.dob, company_name: u.company_name, hidestatus: u.hidestatus, image, profile_image: image };
}

function route(req, p, q, f) {
  const [name, a, b] = p, ok = o => Object.assign({ result: 'success' }, o);
  switch (name) {
    case 'register': {
      if (byEmail(f.email_id)) return { message: 'Email already exists' };
      const u = { _id: crypto.randomBytes(12).toString('hex'), name: f.name || '', email_id: f.email_id || '',
        password: f.password || '', mobile_no: f.mobile_no || '', country_code: f.country_code || '+91',
        member_type: f.member_type || 'Student', pass_out: f.pass_out || '', department_id: f.department || '',
        teacher_department: '', workingstatus: f.workingstatus || '0', address: '', twitter: '', facebook: '',
        dob: '', company_name: '', hidestatus: '0', image: '', verified: false };
      users.push(u); newCode(u);
      return { message: 'success' };
    }
    case 'verification': {
      const u = byEmail(f.email_id);
      if (!u || !u.code || u.code !== f.verification_code) return { result: 'Invalid verification code' };
      u.verified = true; u.code = '';
      return ok();
    }
    case 'login': {
      const u = byEmail(f.email_id);
      if (!u || u.password !== f.password) return { result: 'Invalid email or password' };
      if (!u.verified) { newCode(u); return { result: 'email verification is pending', email_status: '0' }; }
      const token = crypto.randomBytes(16).toString('hex');
      tokens[token] = u._id;
      return ok({ email_status: '1', token, data: [person(req, u)] });
    }
    case 'forgotpassword':
      if (!byEmail(f.email_id)) return { result: 'failed' };
      say(`MAIL forgotpassword ${f.email_id}`);
      return ok();
    case 'years':
      return ok({ versioncode: seed.versioncode, data: seed.years.map(year => ({ year, members_count: students(year).length })),
        departments: seed.departments });
    case 'thought_of_the_day':
      return ok({ data: seed.thoughts.map(t => Object.assign({}, t, { quotes: link(req, t.quotes) })) });
  }
  const me = users.find(u => u._id === q.user_id && tokens[q.token] === u._id);
  const known = ['list_all_students', 'list_all_teachers', 'profile', 'hidedetail', 'update_profile', 'all_events',
    'update_interested_users', 'gallery_list', 'like_gallery_image', 'send_feedback', 'about_chinmaya', 'upload_profile_image'];
  if (!known.includes(name)) return null;
  if (!me) return { result: 'invalid token' };
  switch (name) {
    case 'list_all_students':
      return ok({ data: students(a).map(u => person(req, u)) });
    case 'list_all_teachers':
      return ok({ versioncode: seed.versioncode,
        data: users.filter(u => u.verified && u.member_type === 'Teacher').map(u => person(req, u)) });
    case 'profile': {
      const u = users.find(x => x._id === a);
      return u ? ok({ data: [person(req, u)] }) : { result: 'User not found' };
    }
    case 'hidedetail':
      me.hidestatus = a === '1' ? '1' : '0';
      return ok({ hidestatus: me.hidestatus });
    case 'update_profile':
      // email_id is the login and is not changed; department carries the student's department _id
      for (const k of ['name', 'pass_out', 'teacher_department', 'address', 'company_name', 'twitter', 'facebook',
        'dob', 'mobile_no', 'member_type', 'country_code']) if (f[k] !== undefined) me[k] = f[k];
      if (f.department !== undefined) me.department_id = f.department;
      return ok();
    case 'all_events':
      return ok({ data: seed.events.map(e => ({ _id: e._id, image: link(req, e.image), title: e.title,
        description: e.description, venue: e.venue, venue_url: e.venue_url, date: e.date, from_time: e.from_time,
        to_time: e.to_time, interested_status: e.interested.includes(me._id) ? '1' : '0',
        interested_users: e.interested.map(id => users.find(u => u._id === id)).filter(Boolean).map(u => person(req, u)) })) });
    case 'update_interested_users': {
      const e = seed.events.find(x => x._id === a);
      if (!e) return { result: 'Event not found' };
      e.interested = e.interested.filter(id => id !== me._id);
      if (b === '1') e.interested.push(me._id);
      return ok();
    }
    case 'gallery_list':
      return ok({ data: seed.albums.map(g => ({ gallery_id: g.gallery_id, title: g.title, created: g.created,
        promotionz_image: link(req, g.promotionz_image), images: g.images.map(i => ({ image_id: i.image_id,
          image: link(req, i.image), like_status: i.likes.includes(me._id) ? '1' : '0', like_count: String(i.likes.length) })) })) });
    case 'like_gallery_image': {
      const i = [].concat(...seed.albums.map(g => g.images)).find(x => x.image_id === a);
      if (!i) return { result: 'Image not found' };
      i.likes = i.likes.filter(id => id !== me._id);
      if (b === '1') i.likes.push(me._id);
      return ok({ like_count: String(i.likes.length) });
    }
    case 'send_feedback':
      if (!String(f.message || '').trim()) return { result: 'Message is empty' };
      feedback.push({ user_id: me._id, message: f.message });
      say(`FEEDBACK ${me._id} ${JSON.stringify(f.message)}`);
      return ok();
    case 'about_chinmaya':
      return ok({ data: seed.about.map(x => Object.assign({}, x, { logo: link(req, x.logo) })) });
    case 'upload_profile_image': {
      // base64 arrives form-decoded; a '+' sent unescaped would have become ' '
      const bytes = Buffer.from(String(f.image || '').replace(/ /g, '+'), 'base64');
      if (!bytes.length) return { result: 'Image missing' };
      const file = `${me._id}-${Object.keys(uploads).length + 1}.jpg`;
      uploads[file] = bytes; me.image = '/uploads/' + file;
      return ok({ image: link(req, me.image) });
    }
  }
}

const server = http.createServer((req, res) => {
  const u = url.parse(req.url, true), path = decodeURIComponent(u.pathname);
  say(`REQ ${req.method} ${path}`);
  const body = [];
  req.on('data', c => body.push(c));
  req.on('end', () => {
    let m;
    if ((m = path.match(/^\/img\/([\w-]+)\.png$/)) && seed.images[m[1]])
      return res.writeHead(200, { 'Content-Type': 'image/png' }).end(png(seed.images[m[1]]));
    if ((m = path.match(/^\/uploads\/([\w.-]+)$/)) && uploads[m[1]])
      return res.writeHead(200, { 'Content-Type': 'image/jpeg' }).end(uploads[m[1]]);
    const answer = route(req, path.split('/').filter(Boolean), u.query, qs.parse(Buffer.concat(body).toString('utf8')));
    res.writeHead(answer ? 200 : 404, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(answer || { result: 'not found' }));
  });
});
server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => say(`LISTENING ${server.address().port}`));
